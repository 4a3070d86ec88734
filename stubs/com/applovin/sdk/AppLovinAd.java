/* Stand-in for AppLovin's AppLovinAd: an ad that was loaded. */
package com.applovin.sdk;

public class AppLovinAd {
}
