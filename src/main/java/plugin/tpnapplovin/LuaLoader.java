/*
 * Connects the AppLovin SDK to the TPN ad-network framework and serves interstitial and rewarded
 * (incentivized) video ads. init reads the incentivized screen name, starts the SDK and creates
 * the rewarded ad object. addWrappers registers the two wrappers that every listener reports
 * through. An interstitial is loaded into one cached ad, which showInterstitial renders and the
 * hidden callback clears. Rewarded ads are preloaded and gated by hasOffer, and the reward outcome
 * collects in shouldGiveReward until the close is reported. The fields start null, so init and
 * addWrappers must run before any cache or show call.
 */
package plugin.tpnapplovin;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {

    private Activity app;
    private AppLovinSdk sdk;
    private AppLovinIncentivizedInterstitial incentivized;
    /**
     * Reward verdict for the current rewarded show: reset to false when showing, set true only by
     * userRewardVerified, and read when the ad is hidden.
     */
    private boolean shouldGiveReward;
    /**
     * True from a successful rewarded preload until the next show; a failed load clears it.
     */
    private boolean hasOffer = false;
    private String incentivizedScreen;
    private InterstitialWrapper interstitialWrapper;
    private AppLovinInterstitialAdDialog interstitialDialog;
    /**
     * The one loaded interstitial, where non-null means ready; a new load replaces it and hiding
     * the shown ad clears it.
     */
    private AppLovinAd cachedIntersitial;
    private IncentivizedWrapper incentivizedWrapper;

    @Override
    public void cacheIncentivized(@NonNull String placement) {
        // Availability arrives later through IncentivizedVideoLoadListener and is reported for
        // incentivizedScreen, not for the placement argument.
        incentivized.preload(new IncentivizedVideoLoadListener());
    }

    /**
     * Shows the preloaded rewarded video. The screen argument is ignored; results are reported for the configured incentivized screen.
     */
    @Override
    public void showIncentivized(@NonNull String screen) {

        // Only show once a preloaded incentivized ad is available
        if (hasOffer) {
            // Clearing both flags first means a second call does nothing until the next preload
            // succeeds, and a verdict from an earlier show cannot carry over.
            shouldGiveReward = false;
            hasOffer = false;
            incentivized.show(app, new AdRewardListener(), new VideoPlaybackListener(), new IncentivizedAdDisplayListener());
        }
    }

    @Override
    public void showInterstitial(final String screenName) {
        // Dialog creation and rendering run on the UI thread; when nothing is cached the caller
        // still gets a close notification, so its flow continues.
        TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasInterstitialReady(screenName)) {
                    interstitialDialog = AppLovinInterstitialAd.create(sdk, app);
                    interstitialDialog.setAdLoadListener(new InterstitialLoadListener());
                    interstitialDialog.setAdDisplayListener(new InterstitialShowListener());
                    interstitialDialog.setAdVideoPlaybackListener(new VideoPlaybackListener());
                    interstitialDialog.setAdClickListener(new InterstitialClickListener());
                    // The cached ad stays set here; only InterstitialShowListener.adHidden clears
                    // it.
                    interstitialDialog.showAndRender(cachedIntersitial);
                } else {
                    interstitialWrapper.notifyClosed(screenName);
                }
            }
        });
    }

    @Override
    public void cacheInterstitial(final String screen) {
        // Loads asynchronously; on success any previously cached ad is overwritten and the
        // requesting screen is told an ad is available.
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void failedToReceiveAd(int errorCode) {
                interstitialWrapper.notifyAvailabilityChanged(screen, false);
            }

            @Override
            public void adReceived(AppLovinAd ad) {
                cachedIntersitial = ad;
                interstitialWrapper.notifyAvailabilityChanged(screen, true);
            }
        });

    }

    @Override
    public boolean hasInterstitialReady(String screen) {
        // Readiness depends only on the cached ad, so the answer is the same for every screen
        // name.
        return cachedIntersitial != null;
    }

    @Override
    protected void init(Bundle appData) {
        this.app = TPNEnvironment.getActivity();
        this.incentivizedScreen = appData.getString("incentivizedScreen");

        // Fails init at once when the bundle lacks the key, because every rewarded callback
        // reports against this screen.
        if (this.incentivizedScreen == null) {
            throw new NullPointerException("Missing incentivizedScreen");
        }

        // The SDK is initialized and the consent flag set before getInstance and the rewarded
        // object are created from the same activity.
        AppLovinSdk.initializeSdk(this.app);
        AppLovinPrivacySettings.setHasUserConsent(false, app);

        this.sdk = AppLovinSdk.getInstance(this.app);

        this.incentivized = AppLovinIncentivizedInterstitial.create(this.app);
    }


    @Override
    protected void addWrappers() {
        // The assignments keep direct references for the listeners to notify, while the base
        // class's list holds the same wrappers.
        wrappers.add(this.interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(this.incentivizedWrapper = new IncentivizedWrapper(this));
    }

    private class IncentivizedAdDisplayListener implements com.applovin.sdk.AppLovinAdDisplayListener {
        @Override
        public void adHidden(AppLovinAd ad) {
            // Reports whatever shouldGiveReward holds at hide time, which is false unless
            // userRewardVerified ran during this show.
            incentivizedWrapper.notifyClosed(incentivizedScreen, shouldGiveReward);
        }

        @Override
        public void adDisplayed(AppLovinAd ad) {
        }
    }

    private class AdRewardListener implements AppLovinAdRewardListener {
        @Override
        public void userDeclinedToViewAd(AppLovinAd ad) {
            // Every outcome except userRewardVerified sets the verdict to false.
            shouldGiveReward = false;
        }

        @Override
        public void userOverQuota(AppLovinAd ad, Map response) {
            shouldGiveReward = false;
        }

        @Override
        public void userRewardRejected(AppLovinAd ad, Map response) {
            shouldGiveReward = false;
        }

        @Override
        public void userRewardVerified(AppLovinAd ad, Map response) {
            shouldGiveReward = true;
        }

        @Override
        public void validationRequestFailed(AppLovinAd ad, int responseCode) {
            shouldGiveReward = false;
        }
    }

    private class IncentivizedVideoLoadListener implements AppLovinAdLoadListener {
        @Override
        public void adReceived(AppLovinAd ad) {
            // An incentivized ad is available.
            hasOffer = true;

            incentivizedWrapper.notifyAvailabilityChanged(incentivizedScreen, true);
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            // An incentivized ad is not available.
            hasOffer = false;
            incentivizedWrapper.notifyAvailabilityChanged(incentivizedScreen, false);
        }
    }

    private class InterstitialClickListener implements AppLovinAdClickListener {
        @Override
        public void adClicked(AppLovinAd ad) {
            interstitialWrapper.notifyClicked();
        }
    }

    private class InterstitialShowListener implements AppLovinAdDisplayListener {
        @Override
        public void adDisplayed(AppLovinAd ad) {

        }

        @Override
        public void adHidden(AppLovinAd ad) {
            interstitialWrapper.notifyClosed(null);
            // Clearing after the notification keeps hasInterstitialReady false until
            // cacheInterstitial loads another ad.
            cachedIntersitial = null;
        }
    }

    private class InterstitialLoadListener implements AppLovinAdLoadListener {
        @Override
        public void adReceived(AppLovinAd ad) {
            // Reported with no screen name, since this listener belongs to the dialog and not to a
            // requesting screen.
            interstitialWrapper.notifyAvailabilityChanged(null, true);
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            interstitialWrapper.notifyAvailabilityChanged(null, false);
        }
    }

    private class VideoPlaybackListener implements AppLovinAdVideoPlaybackListener {
        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
            // Shared by interstitial and rewarded ads, so start and end events come from both
            // types.
            notifyVideoStarted();
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            // Reported whatever percentViewed or fullyWatched hold; reward decisions come only
            // from AdRewardListener.
            notifyVideoEnded();
        }
    }
}
