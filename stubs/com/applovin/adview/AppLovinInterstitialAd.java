/* Stand-in for AppLovin's AppLovinInterstitialAd: makes the dialog that shows an interstitial. */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        // sdk and context are ignored here.
        return new AppLovinInterstitialAdDialog();
    }
}
