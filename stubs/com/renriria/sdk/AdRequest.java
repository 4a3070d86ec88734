/* Stand-in for AdZone's AdRequest (plain, see AdZone): one ad, loading, then ready to show or failed, then shown. */
package com.renriria.sdk;

import android.text.TextUtils;

public class AdRequest {
    public enum AdZoneAdRequestState {
        LOADING,
        READYTOSHOW,
        FAILED,
        SHOWN
    }

    private final AdRequestListener listener;
    private AdZoneAdRequestState state = AdZoneAdRequestState.LOADING;

    AdRequest(final String adZoneId, final AdRequestListener listener) {
        this.listener = listener;
        AdZone.post(new Runnable() {
            public void run() {
                if (AdZone.started && !TextUtils.isEmpty(adZoneId)) {
                    state = AdZoneAdRequestState.READYTOSHOW;
                    listener.OnLoaded(AdRequest.this);
                } else {
                    state = AdZoneAdRequestState.FAILED;
                    listener.OnFailed(AdRequest.this, new AdZoneError("No ad for zone " + adZoneId));
                }
            }
        });
    }

    public AdZoneAdRequestState getAdRequestState() {
        return state;
    }

    public void Show() {
        if (state != AdZoneAdRequestState.READYTOSHOW) {
            listener.OnShowFailed(this, new AdZoneError("Ad not ready to show"));
            return;
        }
        state = AdZoneAdRequestState.SHOWN;
        AdZone.post(new Runnable() {
            public void run() {
                listener.OnShown(AdRequest.this);
                if (listener instanceof RewardedAdRequestListener) {
                    ((RewardedAdRequestListener) listener).shouldRewardUser();
                }
                listener.OnCollapsed(AdRequest.this);
            }
        });
    }
}
