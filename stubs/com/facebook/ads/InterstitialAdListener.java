/* Stand-in for Audience Network's InterstitialAdListener: what happens to an InterstitialAd. */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
