/* Stand-in for AppLovin's AppLovinAdClickListener: the user clicks an ad. */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
