/*
 * Stand-in for the AdZone SDK (plain): Start succeeds; a request is loaded after the call returns, or fails when
 * the SDK was not started or the zone is empty. Showing a loaded ad shows it and closes it (collapsed), rewarding
 * the user first for a rewarded ad; showing any other fails.
 */
package com.renriria.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdZone {
    static boolean started;

    public static void Start(Application application, final InitializationListener listener, Object options) {
        started = true;
        post(new Runnable() {
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public static AdRequest Interstitial(Context context, String adZoneId, AdRequestListener listener) {
        return new AdRequest(adZoneId, listener);
    }

    public static AdRequest Rewarded(Context context, String adZoneId, RewardedAdRequestListener listener) {
        return new AdRequest(adZoneId, listener);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
