/* Stand-in for AppLovin's AppLovinAdDisplayListener: an ad opens and closes. */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
