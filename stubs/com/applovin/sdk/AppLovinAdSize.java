/* Stand-in for AppLovin's AppLovinAdSize: the kind of ad a load asks for. */
package com.applovin.sdk;

public class AppLovinAdSize {
    /**
     * The real class also has BANNER and other sizes.
     */
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
