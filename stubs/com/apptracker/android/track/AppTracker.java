/*
 * Stand-in for Leadbolt's AppTracker (plain): a session starts; caching a placement answers the module listener after
 * the call returns, cached (failed for an empty placement); loading a cached placement shows and closes it, with
 * nothing cached it fails.
 */
package com.apptracker.android.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.apptracker.android.listener.AppModuleListener;

import java.util.HashSet;
import java.util.Set;

public class AppTracker {
    public static final boolean ENABLE_AUTO_CACHE = true;

    private static final Set<String> cached = new HashSet<>();
    private static AppModuleListener listener;

    public static void setModuleListener(AppModuleListener moduleListener) {
        listener = moduleListener;
    }

    /**
     * context, appId and autoCache are ignored; the session only forgets cached placements.
     */
    public static void startSession(Context context, String appId, boolean autoCache) {
        cached.clear();
    }

    public static void loadModuleToCache(Context context, final String placement) {
        post(new Runnable() {
            public void run() {
                // Any non-empty placement caches here; the real one can fail for lack of an ad.
                if (TextUtils.isEmpty(placement)) {
                    listener.onModuleFailed(placement, "No ad", true);
                } else {
                    cached.add(placement);
                    listener.onModuleCached(placement);
                }
            }
        });
    }

    public static boolean isAdReady(String placement) {
        return cached.contains(placement);
    }

    public static void loadModule(Context context, final String placement) {
        final boolean ready = cached.remove(placement);
        post(new Runnable() {
            public void run() {
                if (ready) {
                    listener.onModuleLoaded(placement);
                    listener.onModuleClosed(placement);
                } else {
                    listener.onModuleFailed(placement, "No ad", false);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
