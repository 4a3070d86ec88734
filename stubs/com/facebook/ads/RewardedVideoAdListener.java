/* Stand-in for Audience Network's RewardedVideoAdListener: what happens to a RewardedVideoAd. */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
