/*
 * Stand-in for the AdColony SDK (plain): configure keeps the app's zones; a request for one of them is filled
 * after the call returns, for an empty or other zone it is not filled. An ad of a rewarded zone (set up as such on
 * the AdColony dashboard: here the setting adcolony.rewardedZones, a comma-separated list) rewards the user before
 * it closes. A filled ad that waits unshown expires: only a test's own call (expireAds) makes it so.
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony {
    static final Set<String> rewardedZones = new HashSet<>();

    private static final Set<String> zones = new HashSet<>();
    private static final List<AdColonyInterstitial> filled = new ArrayList<>();
    static AdColonyRewardListener rewardListener;

    /**
     * activity, options and appId are ignored in this stub.
     */
    public static void configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        zones.clear();
        filled.clear();
        zones.addAll(Arrays.asList(zoneIds));
        rewardedZones.clear();
        rewardedZones.addAll(Arrays.asList(System.getProperty("adcolony.rewardedZones", "").split(",")));
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    public static void requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        post(new Runnable() {
            public void run() {
                if (!TextUtils.isEmpty(zoneId) && zones.contains(zoneId)) {
                    AdColonyInterstitial ad = new AdColonyInterstitial(zoneId, listener);
                    filled.add(ad);
                    listener.onRequestFilled(ad);
                } else {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                }
            }
        });
    }

    /** For tests only: the filled ads not yet shown expire, as they do when kept too long. */
    public static void expireAds() {
        for (AdColonyInterstitial ad : filled) {
            ad.expire();
        }
        filled.clear();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
