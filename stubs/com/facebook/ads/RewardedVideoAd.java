/* Stand-in for Audience Network's RewardedVideoAd (plain, see PlacementAd): a shown ad plays to completion and closes. */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends PlacementAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    void play() {
        // Unlike Audience Network, this stub never calls onLoggingImpression for a shown ad.
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }
}
