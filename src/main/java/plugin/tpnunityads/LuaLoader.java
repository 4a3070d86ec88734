/*
 * Connects Unity Ads to the TPN ad framework. init reads the settings, sets a consent flag and
 * starts the SDK on the UI thread with one shared listener, and addWrappers creates the
 * interstitial and incentivized wrappers that report back to the framework. Placement IDs in the
 * incentivized list go to the incentivized wrapper and every other ID goes to the interstitial
 * wrapper. The cache methods report the SDK's current readiness. The show methods display the ad
 * if it is ready and otherwise report an immediate close. The listener dereferences both wrappers
 * and the ID list, so all three must be set before the SDK fires callbacks.
 */
package plugin.tpnunityads;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork
{
    /**
     * One listener serves every placement, and routing depends only on membership in
     * rewardedPlacementIds, so an ID missing from that list is treated as an interstitial.
     */
    final IUnityAdsListener adListener = new IUnityAdsListener() {
        // Implement IUnityAdsListener interface methods:
        public void onUnityAdsReady (final String placementId)
        {
            // Report readiness to the wrapper that owns the placement.
            if (rewardedPlacementIds.contains(placementId))
            {
                incentivizedWrapper.notifyAvailabilityChanged(placementId,true);
            }
            else
            {
                interstitialWrapper.notifyAvailabilityChanged(placementId,true);
            }
            Log.d("TPNUnityAds", "Ad is ready to be displayed");
        }

        public void onUnityAdsStart(String placementId)
        {
            Log.d("TPNUnityAds", "Video started for placementId - " + placementId);
            LuaLoader.this.notifyVideoStarted();
        }
        public void onUnityAdsFinish (String placementId, UnityAds.FinishState result)
        {
            // Only COMPLETED counts as completion, so a skipped or failed rewarded video is passed
            // on with false.
            final boolean completed = result == UnityAds.FinishState.COMPLETED;
            if (rewardedPlacementIds.contains(placementId))
            {
                incentivizedWrapper.notifyClosed(placementId,completed);

            }
            else
            {
                interstitialWrapper.notifyClosed(placementId);
            }
            Log.d("TPNUnityAds", "Ad finished for placement Id - " + placementId);
            LuaLoader.this.notifyVideoEnded();
        }
        // If the listener indicates an error has occurred:
        public void onUnityAdsError (UnityAds.UnityAdsError error, String message)
        {
            // Errors are only logged and no wrapper is notified, so availability stays as last
            // reported.
            Log.d("TPNUnityAds","ERROR: " + message + ". Code: " + error);
        }
    }; // IUnityAdsListener

    private InterstitialWrapper interstitialWrapper;
    private IncentivizedWrapper incentivizedWrapper;
    private ArrayList<String> rewardedPlacementIds;

    @Override
    protected void init(Bundle settings)
    {
        // This list decides routing in every listener callback and cache or show call.
        rewardedPlacementIds = settings.getStringArrayList("incentivizedPlacementIds");
        final String appId = settings.getString("appId");
        // Set GDPR consent before initializing; everything runs on the UI thread.
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Consent is reported as not given, so Unity Ads shows no personalized ads.
                MetaData consentData = new MetaData(TPNEnvironment.getActivity());
                consentData.set("gdpr.consent", false); // here user action for GDPR consent should be set
                consentData.commit();
                UnityAds.initialize(TPNEnvironment.getActivity(), appId, adListener);
            }
        });
    }

    @Override
    protected void addWrappers()
    {
        // Assigning inside add keeps these fields on the same instances that are registered in the
        // base class's wrappers list.
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
    }

    @Override
    public void cacheInterstitial(String placementId)
    {
        // Nothing is loaded here; the current readiness is reported, and any later readiness
        // arrives through onUnityAdsReady.
        interstitialWrapper.notifyAvailabilityChanged(placementId,UnityAds.isReady(placementId));
    }

    @Override
    public boolean hasInterstitialReady(String placementId)
    {
        return false;
    }

    @Override
    public void showInterstitial(String placementId)
    {
        if (UnityAds.isReady(placementId))
        {
            UnityAds.show(TPNEnvironment.getActivity(), placementId);
        }
        else
        {
            // Reporting a close right away lets the caller leave its ad flow even though nothing
            // was shown.
            interstitialWrapper.notifyClosed(placementId);
        }
    }

    @Override
    public void cacheIncentivized(@NonNull String placementId)
    {
        incentivizedWrapper.notifyAvailabilityChanged(placementId,UnityAds.isReady(placementId));
    }

    @Override
    public void showIncentivized(@NonNull String placementId)
    {
        if (UnityAds.isReady(placementId))
        {
            UnityAds.show(TPNEnvironment.getActivity(), placementId);
        }
        else
        {
            // An unavailable rewarded ad is reported as not completed, so no reward follows.
            incentivizedWrapper.notifyClosed(placementId,false);
        }
    }




}
