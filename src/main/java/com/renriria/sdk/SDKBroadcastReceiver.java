/*
 * Forwards each received broadcast to the callback given at construction, after logging a debug
 * line, so the caller's code runs inside this receiver's delivery.
 */
package com.renriria.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for listening events
 */
public class SDKBroadcastReceiver extends BroadcastReceiver {
    /**
     * ReceiveCallback interface
     */
    interface ReceiveCallback {
        void onReceive(Context context, Intent intent);
    }

    private final ReceiveCallback callback;

    public SDKBroadcastReceiver(ReceiveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AdZoneLogger.sharedLogger().debug("SDKBroadcastReceiver", "SDKBroadcastReceiver received... ");
        // The callback may be null, so it is checked on every delivery; a null callback leaves
        // only the log line.
        if (callback != null) {
            callback.onReceive(context, intent);
        }
    }
}
