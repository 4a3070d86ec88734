/* Stand-in for AdZone's RewardedAdRequestListener: a rewarded AdRequest's listener, told when the user earned the reward. */
package com.renriria.sdk;

public interface RewardedAdRequestListener extends AdRequestListener {
    void shouldRewardUser();
}
