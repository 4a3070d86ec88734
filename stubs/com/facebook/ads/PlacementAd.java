/*
 * Part of the Audience Network stand-in (plain), shared by InterstitialAd and RewardedVideoAd: loadAd loads after the
 * call returns, or fails for an empty placement; showing a loaded ad plays it (after the call returns); showing any
 * other does nothing (false); a destroyed ad is loaded no more and its listener hears nothing more of it.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

abstract class PlacementAd<L extends AdListener> implements Ad {
    private final String placementId;
    protected L listener;
    private boolean loaded;
    private boolean destroyed;

    PlacementAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(PlacementAd.this, new AdError("No fill"));
                } else {
                    loaded = true;
                    listener.onAdLoaded(PlacementAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!destroyed) {
                    play();
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    /** What the listener hears of a shown ad, from its start to its close. */
    abstract void play();
}
