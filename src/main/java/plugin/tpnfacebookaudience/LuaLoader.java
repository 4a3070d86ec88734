/*
 * Connects Facebook Audience Network interstitial and rewarded video ads to the TPN ad framework,
 * keeping one ad object per placement id in two maps. Cache calls build a fresh ad with a shared
 * listener, swap it into its map, then on the UI thread destroy the replaced ad and load the new
 * one. Show calls display a loaded ad or report an immediate close. Listener callbacks relay load,
 * error, click and close events to the wrappers created in addWrappers. The rewarded flow carries
 * state across calls in two fields: a reward flag and the placement currently shown.
 */
package plugin.tpnfacebookaudience;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.HashMap;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork
{    
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedWrapper incentivizedWrapper;
    
    /**
     * Set only by onRewardedVideoCompleted and reported on close. It is cleared on close, on each
     * show and on load error, so a reward cannot carry over to a later video.
     */
    private boolean hasReward = false;
    /**
     * Non-null only between a successful showIncentivized and the matching close, so a close
     * callback with no tracked show is ignored.
     */
    private String shownRewardedPlacementId;
    
    private HashMap<String, RewardedVideoAd> rewardedVideoAds;
    
    /**
     * One listener is shared by every rewarded ad. Most callbacks get the placement from the Ad,
     * but the completion and close callbacks receive none.
     */
    private RewardedVideoAdListener mRewardedVideoAdListener = new RewardedVideoAdListener() {
        @Override
        public void onError(Ad ad, AdError error) {
            // Rewarded video ad failed to load
            hasReward = false;
            incentivizedWrapper.notifyAvailabilityChanged(ad.getPlacementId(), false);
            Log.e("TPFacebookAudience", "Rewarded video ad failed to load: " + error.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            incentivizedWrapper.notifyAvailabilityChanged(ad.getPlacementId(), true);
            Log.d("TPFacebookAudience", "Rewarded video ad is loaded and ready to be displayed!");
        }

        @Override
        public void onAdClicked(Ad ad) {
            incentivizedWrapper.notifyClicked(ad.getPlacementId());
            Log.d("TPFacebookAudience", "Rewarded video ad clicked!");
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Log.d("TPFacebookAudience", "Rewarded video ad impression logged!");
        }

        @Override
        public void onRewardedVideoCompleted() {
            hasReward = true;
            Log.d("TPFacebookAudience", "Rewarded video completed!");
        }

        @Override
        public void onRewardedVideoClosed() {
            // The close callback has no Ad argument, so the placement must come from the field
            // recorded at show time.
            if (shownRewardedPlacementId != null) {
                incentivizedWrapper.notifyClosed(shownRewardedPlacementId, hasReward);
                hasReward = false;
                shownRewardedPlacementId = null;
                Log.d("TPFacebookAudience", "Rewarded video ad closed!");
            }
        }
    };
    
    @Override
    protected void init(Bundle settings)
    {
        // Both maps are created only here, so init must run before any cache, show or readiness
        // call.
        rewardedVideoAds = new HashMap<>();
        interstitialAds = new HashMap<>();
    }
    
    @Override
    protected void addWrappers()
    {
        // The assignment inside add keeps field references to the registered wrappers, which the
        // listeners later notify.
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
    }
    
    // Interstitial network
    private HashMap<String, InterstitialAd> interstitialAds;
    
    @Override
    public void showInterstitial(final String placementID) {
        if (hasInterstitialReady(placementID)) {
            interstitialAds.get(placementID).show();
        }
        else {
            // With no loaded ad, an immediate close is reported so the caller is not left waiting
            // for a dismissal that will never come.
            interstitialWrapper.notifyClosed(placementID);
        }
    }
    
    @Override
    public void cacheInterstitial(final String placementID) {
        final InterstitialAd interstitialAd = new InterstitialAd(TPNEnvironment.getActivity(), placementID);
        interstitialAd.setAdListener(mInterstitialAdListener);
        // put returns the ad previously mapped to this placement, if any, and that ad is destroyed
        // below. The map already holds the new, unloaded ad, so hasInterstitialReady returns false
        // until onAdLoaded fires.
        final InterstitialAd previousAd = interstitialAds.put(placementID, interstitialAd);
        
        // Destroying the old ad and loading the new one are done on the UI thread.
        TPNEnvironment.runOnUiThread(new Runnable() {
            public void run() {
                if (previousAd != null) {
                    previousAd.destroy();
                }
                interstitialAd.loadAd();
            }
        });
    }
    
    @Override
    public boolean hasInterstitialReady(String placementID) {
        InterstitialAd interstitialAd = interstitialAds.get(placementID);
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }
    
    // AudienceNetwork listeners
    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDismissed(Ad ad) {
            interstitialWrapper.notifyClosed(ad.getPlacementId());
        }

        @Override
        public void onError(Ad ad, AdError error) {
            Log.d("TPFacebookAudience", "Ad Error: " + error);
            interstitialWrapper.notifyAvailabilityChanged(ad.getPlacementId(), false);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            interstitialWrapper.notifyAvailabilityChanged(ad.getPlacementId(), true);
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Unlike the rewarded listener, the click is reported without a placement id.
            interstitialWrapper.notifyClicked();
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };
    
    // Incentivized network
    @Override
    public void cacheIncentivized(@NonNull final String placementId)
    {
        final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(TPNEnvironment.getActivity(), placementId);
        rewardedVideoAd.setAdListener(mRewardedVideoAdListener);
        // This mirrors the interstitial cache path: the replaced ad is destroyed before the new
        // one loads.
        final RewardedVideoAd previousAd = rewardedVideoAds.put(placementId, rewardedVideoAd);
        
        TPNEnvironment.runOnUiThread(new Runnable() {
            public void run() {
                if (previousAd != null) {
                    previousAd.destroy();
                }
                rewardedVideoAd.loadAd();
            }
        });
    }
    
    @Override
    public void showIncentivized(@NonNull String placementId)
    {
        // Cleared before showing so a completion from an earlier video cannot grant a reward here.
        hasReward = false;
        RewardedVideoAd rewardedVideoAd = rewardedVideoAds.get(placementId);
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            shownRewardedPlacementId = placementId;
            rewardedVideoAd.show();
        }
        else {
            // Reports a close without reward when no ad was cached for this placement or its load
            // has not succeeded.
            incentivizedWrapper.notifyClosed(placementId, false);
        }
    }
}
