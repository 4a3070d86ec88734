/*
 * Stand-in for Unity Ads (plain): initialize makes ready, after the call returns, the game's placements set up on the
 * Unity dashboard (here the setting unityads.placements, a comma-separated list); showing a ready placement starts
 * its video and finishes it completed, after which it is not ready.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    public enum FinishState {
        COMPLETED
    }

    /** The kind of an error, which the plain stand-in never reports. */
    public enum UnityAdsError {
    }

    private static final Set<String> ready = new HashSet<>();
    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        ready.clear();
        for (final String placementId : System.getProperty("unityads.placements", "").split(",")) {
            if (!placementId.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        ready.add(placementId);
                        listener.onUnityAdsReady(placementId);
                    }
                });
            }
        }
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        if (ready.remove(placementId)) {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
    }
}
