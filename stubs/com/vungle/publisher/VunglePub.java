/*
 * Stand-in for Vungle's VunglePub (plain): init succeeds and keeps the app's placements; loading one of them makes it
 * playable after the call returns (any other stays unavailable); playing a playable ad starts it and ends it, viewed
 * to the end; playing any other is unable to play. The activity's lifecycle changes nothing here.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    private final Set<String> placements = new HashSet<>();
    private final Set<String> playable = new HashSet<>();
    private VungleAdEventListener listener;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String[] placementIds, final VungleInitListener initListener) {
        placements.clear();
        placements.addAll(Arrays.asList(placementIds));
        playable.clear();
        post(new Runnable() {
            public void run() {
                initListener.onSuccess();
            }
        });
    }

    public void clearAndSetEventListeners(VungleAdEventListener eventListener) {
        listener = eventListener;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void loadAd(final String placementId) {
        post(new Runnable() {
            public void run() {
                boolean available = placements.contains(placementId);
                if (available) {
                    playable.add(placementId);
                }
                listener.onAdAvailabilityUpdate(placementId, available);
            }
        });
    }

    public boolean isAdPlayable(String placementId) {
        return playable.contains(placementId);
    }

    /** adConfig: the ad's settings, none of which the plain stand-in takes. */
    public void playAd(String placementId, Object adConfig) {
        if (playable.remove(placementId)) {
            listener.onAdStart(placementId);
            listener.onAdEnd(placementId, true, false);
        } else {
            listener.onUnableToPlayAd(placementId, "Ad is not playable");
        }
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
