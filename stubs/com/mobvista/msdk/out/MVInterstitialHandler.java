/*
 * Stand-in for MobVista's MVInterstitialHandler (plain): preload loads the "unit_id" of its parameters after the call
 * returns, or fails for an empty one; showing a loaded ad shows and closes it, with nothing loaded the show fails.
 */
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

public class MVInterstitialHandler {
    private final String unitId;
    private InterstitialListener listener;
    private boolean loaded;

    public MVInterstitialHandler(Context context, Map<String, Object> params) {
        unitId = (String) params.get("unit_id");
    }

    public void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public void preload() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(unitId)) {
                    listener.onInterstitialLoadFail("No fill");
                } else {
                    loaded = true;
                    listener.onInterstitialLoadSuccess();
                }
            }
        });
    }

    public void show() {
        final boolean shown = loaded;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (shown) {
                    listener.onInterstitialShowSuccess();
                    listener.onInterstitialClosed();
                } else {
                    listener.onInterstitialShowFail("Not ready");
                }
            }
        });
    }
}
