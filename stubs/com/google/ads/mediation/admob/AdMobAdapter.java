/* Stand-in for Google Mobile Ads' AdMobAdapter: names the AdMob network whose extras a request carries. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
