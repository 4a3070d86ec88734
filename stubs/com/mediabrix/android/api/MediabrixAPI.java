/*
 * Stand-in for MediaBrix's MediabrixAPI (plain): initializing succeeds and keeps the events listener; loading a zone
 * answers after the call returns, ready (unavailable for an empty zone); showing a ready zone shows it, the user watches
 * it to the end (the reward is confirmed) and it closes; any other is unavailable. Only a test's own call
 * (closeNextAdEarly) makes the user close an ad before its end, unconfirmed. The activity's lifecycle changes nothing here.
 */
package com.mediabrix.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class MediabrixAPI {
    private static final MediabrixAPI instance = new MediabrixAPI();

    private final Set<String> ready = new HashSet<>();
    private IAdEventsListener listener;
    private boolean closeEarly;

    public static MediabrixAPI getInstance() {
        return instance;
    }

    public void initialize(Context context, String baseUrl, String appId, IAdEventsListener eventsListener) {
        listener = eventsListener;
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onDestroy(Context context) {
    }

    public void load(Context context, final String zoneId) {
        post(new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(zoneId)) {
                    listener.onAdUnavailable(zoneId);
                } else {
                    ready.add(zoneId);
                    listener.onAdReady(zoneId);
                }
            }
        });
    }

    public void show(Context context, final String zoneId) {
        final boolean shown = ready.remove(zoneId);
        final boolean finished = !closeEarly;
        if (shown) {
            closeEarly = false;
        }
        post(new Runnable() {
            public void run() {
                if (shown) {
                    listener.onAdShown(zoneId);
                    if (finished) {
                        listener.onAdRewardConfirmation(zoneId);
                    }
                    listener.onAdClosed(zoneId);
                } else {
                    listener.onAdUnavailable(zoneId);
                }
            }
        });
    }

    /** For tests only: the user closes the next ad shown before its end. */
    public void closeNextAdEarly() {
        closeEarly = true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
