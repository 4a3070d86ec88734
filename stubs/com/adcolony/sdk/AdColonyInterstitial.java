/* Stand-in for AdColony's AdColonyInterstitial (plain): a filled ad that opens and closes once shown; shown again, or expired, it is not ready. */
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown;
    private boolean expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean show() {
        if (shown || expired) {
            return false;
        }
        shown = true;
        // Open, reward and close come in one task, with no playback between.
        AdColony.post(new Runnable() {
            public void run() {
                listener.onOpened(AdColonyInterstitial.this);
                if (AdColony.rewardedZones.contains(zoneId) && AdColony.rewardListener != null) {
                    AdColony.rewardListener.onReward(new AdColonyReward());
                }
                listener.onClosed(AdColonyInterstitial.this);
            }
        });
        return true;
    }

    void expire() {
        if (!shown) {
            listener.onExpiring(this);
            expired = true;
        }
    }
}
