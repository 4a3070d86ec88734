/* Stand-in for Audience Network's InterstitialAd (plain, see PlacementAd): a shown ad is displayed and dismissed. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends PlacementAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    void play() {
        // Unlike Audience Network, this stub never calls onLoggingImpression for a shown ad.
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
    }
}
