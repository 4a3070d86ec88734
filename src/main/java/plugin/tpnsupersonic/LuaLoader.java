package plugin.tpnsupersonic;

import android.os.Bundle;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedInterstitialNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * This class contains the platform-specific Android implementation for the native adnetwork API.
 */
public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork {

    /**
     * Both wrappers are assigned in addWrappers and receive all listener events. Callbacks must
     * not arrive before addWrappers has run.
     */
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;
    private IronSource mMediationAgent;
    private String mUserId;
    private String mAppKey;
    /**
     * Set by the rewarded callback, passed on when the video closes, and cleared before each
     * showing and after a failure.
     */
    private boolean hasReward = false;


    @Override
    public void cacheIncentivizedInterstitial() { }

    @Override
    public void showIncentivizedInterstitial() {
        if (hasIncentivizedInterstitialReady()) {
            Log.d("TPSupersonic", "showIncentivizedInterstitial");
            // Clearing here keeps a reward from an earlier video from carrying over to this one.
            hasReward = false;
            mMediationAgent.showRewardedVideo();
        }
    }

    @Override
    public boolean hasIncentivizedInterstitialReady() {
        Log.d("TPSupersonic", "hasIncentivizedInterstitialReady");
        return mMediationAgent.isRewardedVideoAvailable();
    }

    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {

        /**
         * Invoked when the RewardedVideo ad view is about to be closed.
         */
        @Override
        public void onRewardedVideoAdClosed() {
            // Reports whether a reward arrived during this showing, then clears the flag for the
            // next one.
            incentivizedInterstitialWrapper.notifyClosed(hasReward);
            hasReward = false;
        }

        /**
         * Invoked when there is a change in the ad availability status.
         *
         * @param available - true when rewarded videos are available, false otherwise.
         */
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            incentivizedInterstitialWrapper.notifyAvailabilityChanged(available);
        }

        /**
         * Indicates that the ad has started.
         */
        @Override
        public void onRewardedVideoAdStarted() {

        }

        /**
         * Indicates that the ad has ended.
         */
        @Override
        public void onRewardedVideoAdEnded() {

        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            // A failed showing grants no reward.
            hasReward = false;
            incentivizedInterstitialWrapper.notifyFailed();
        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        /**
         * Invoked when the user completed the video and should be rewarded.
         */
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            hasReward = true;
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement){
            incentivizedInterstitialWrapper.notifyClicked();
        }
    };

    @Override
    public void showInterstitial(String location) {
        if(this.hasInterstitialReady(location))
        {
            Log.d("TPSupersonic", "showInterstitial");
            // The location is passed as the placement name. Readiness is checked without it, so it
            // is global rather than per placement.
            IronSource.showInterstitial(location);
        }
    }

    @Override
    public void cacheInterstitial(String location) {
        // The location is ignored; one load serves every placement. The result arrives through
        // onInterstitialAdReady or onInterstitialAdLoadFailed.
        IronSource.loadInterstitial();
    }

    @Override
    public boolean hasInterstitialReady(String location) {
        Log.d("TPSupersonic", "hasInterstitialReady");
        return IronSource.isInterstitialReady();
    }

    InterstitialListener mInterstitialListener = new InterstitialListener() {
        /**
         * Invoked when Interstitial Ad is ready to be shown after load function was called.
         */
        @Override
        public void onInterstitialAdReady() {
            interstitialWrapper.notifyInterstitialLoaded(true);
        }

        /**
         * invoked when there is no Interstitial Ad available after calling load function.
         *
         * @param error - ironSourceError object which represents the reason of load failure.
         */
        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
            interstitialWrapper.notifyInterstitialLoaded(false);
        }

        /**
         * Invoked when the Interstitial Ad Unit is opened.
         */
        @Override
        public void onInterstitialAdOpened() {

        }

        /**
         * Invoked when the ad is closed and the user is about to return to the application.
         */
        @Override
        public void onInterstitialAdClosed() {
            interstitialWrapper.notifyInterstitialClosed();
        }

        /**
         * Invoked when the ad was shown successfully.
         */
        @Override
        public void onInterstitialAdShowSucceeded() {

        }

        /**
         * Invoked when the ad could not be shown; treated as closed.
         */
        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            interstitialWrapper.notifyInterstitialClosed();
        }

        /**
         * Invoked when the user clicks the ad.
         */
        @Override
        public void onInterstitialAdClicked() {
            interstitialWrapper.notifyClicked();
        }
    };

    @Override
    protected void init(Bundle bundle)
    {
        mUserId = bundle.getString("userId");
        mAppKey = bundle.getString("appKey");

        // Consent is set to false before the SDK is initialised.
        IronSource.setConsent(false);
        // Listeners and the user id are set before init so that the first availability and load
        // events reach the wrappers.
        IronSource.setRewardedVideoListener(mRewardedVideoListener);
        IronSource.setInterstitialListener(mInterstitialListener);
        IronSource.setUserId(mUserId);

        // init the IronSource SDK
        IronSource.init(TPNEnvironment.getActivity(), mAppKey, IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
        IronSource.init(TPNEnvironment.getActivity(), mAppKey);
        // Logs the SDK integration check for the activity.
        IntegrationHelper.validateIntegration(TPNEnvironment.getActivity());
    }

    @Override
    protected void addWrappers() {
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this));
    }

    @Override
    public void onResume() {
        // IronSource is told of resume and pause after the base class has handled them.
        super.onResume();
        // call the IronSource onResume
        IronSource.onResume(TPNEnvironment.getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // call the IronSource onPause
        IronSource.onPause(TPNEnvironment.getActivity());
    }
}
