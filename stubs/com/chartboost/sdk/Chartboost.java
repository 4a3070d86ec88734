/*
 * Stand-in for Chartboost's SDK: starting it succeeds; a cache answers the delegate on the main looper, cached (an
 * interstitial for an empty location fails); showing a cached ad displays and dismisses it, a rewarded video after
 * completing it; showing with nothing cached fails to load. The activity's lifecycle changes nothing here.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewardedVideos = new HashSet<>();
    private static final Set<String> moreApps = new HashSet<>();
    private static ChartboostDelegate delegate;

    /**
     * The app id and signature are ignored here; starting only clears the cached locations.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        interstitials.clear();
        rewardedVideos.clear();
        moreApps.clear();
    }

    public static void restrictDataCollection(Context context, boolean restrict) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void setShouldDisplayLoadingViewForMoreApps(boolean shouldDisplay) {
    }

    public static void setShouldHideSystemUI(boolean shouldHide) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** No ad stays open to be closed by the back key. */
    public static boolean onBackPressed() {
        // Always false here, whereas Chartboost returns true when the back key closed an open ad.
        return false;
    }

    public static void cacheInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (location == null || location.isEmpty()) {
                    delegate.didFailToLoadInterstitial(location, CBImpressionError.NO_AD_FOUND);
                } else {
                    interstitials.add(location);
                    delegate.didCacheInterstitial(location);
                }
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void showInterstitial(String location) {
        if (interstitials.remove(location)) {
            delegate.didDisplayInterstitial(location);
            delegate.didDismissInterstitial(location);
        } else {
            delegate.didFailToLoadInterstitial(location, CBImpressionError.NO_AD_FOUND);
        }
    }

    public static void cacheRewardedVideo(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                rewardedVideos.add(location);
                delegate.didCacheRewardedVideo(location);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void showRewardedVideo(String location) {
        if (rewardedVideos.remove(location)) {
            // The reward is fixed at 1 here, where Chartboost passes the amount configured for the
            // rewarded video.
            delegate.didCompleteRewardedVideo(location, 1);
            delegate.didDismissRewardedVideo(location);
        } else {
            delegate.didFailToLoadRewardedVideo(location, CBImpressionError.NO_AD_FOUND);
        }
    }

    public static void cacheMoreApps(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                moreApps.add(location);
                delegate.didCacheMoreApps(location);
            }
        });
    }

    public static void showMoreApps(String location) {
        if (moreApps.remove(location)) {
            delegate.didDisplayMoreApps(location);
            delegate.didDismissMoreApps(location);
        } else {
            delegate.didFailToLoadMoreApps(location, CBImpressionError.NO_AD_FOUND);
        }
    }
}
