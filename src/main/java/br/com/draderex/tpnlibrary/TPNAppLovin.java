/*
 * Connects the AppLovin SDK to the banner, interstitial and rewarded-video calls that Lua makes,
 * and reports each ad event back through the wrappers created in addWrappers. init must run first,
 * because it sets the activity, the SDK instance and the rewarded-video object that the other
 * methods use. Interstitials go through cache and then show: cacheInterstitial stores the loaded
 * ad, showInterstitial renders it, and the hidden callback clears it. Rewarded video keeps its
 * readiness in hasOffer and the reward outcome in shouldGiveReward, and the display listener
 * reports that outcome when the ad closes. Banner creation and removal run as Runnables posted to
 * the Corona activity's UI thread.
 */
package br.com.draderex.tpnlibrary;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaEnvironment;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.naef.jnlua.LuaState;

import java.util.Map;

public class TPNAppLovin extends TPNAdNetwork implements TPNBannerNetwork, TPNInterstitialNetwork,
        TPNIncentivizedInterstitialNetwork {
    private Activity app;
    private AppLovinSdk sdk;
    private AppLovinInterstitialAdDialog interstitialDialog;
    /**
     * Holds the ad delivered by cacheInterstitial. While it is non-null, hasInterstitialReady
     * returns true, and it is set back to null only when a shown interstitial is hidden.
     */
    private AppLovinAd cachedIntersitial;
    private AppLovinIncentivizedInterstitial incentivized;
    private AppLovinAdView bannerView;

    private BannerWrapper bannerWrapper;
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;

    /**
     * Reward decision for the current rewarded video. It is cleared before each show, set by
     * AdRewardListener during playback, and reported when the ad is hidden.
     */
    public boolean shouldGiveReward;
    /**
     * Becomes true only when a rewarded video finishes preloading. showIncentivizedInterstitial
     * clears it, so a second show call without a new preload does nothing.
     */
    private boolean hasOffer = false;
    /**
     * Container that is added to the Corona overlay for the banner. While it is non-null, a banner
     * is attached and has to be removed before another is added.
     */
    private RelativeLayout bannerLayout;

    @Override
    protected void init(LuaState lua) {
        app = CoronaEnvironment.getCoronaActivity();
        AppLovinSdk.initializeSdk(app);
        sdk = AppLovinSdk.getInstance(app);
        // Created once and reused for every rewarded preload and show.
        incentivized = AppLovinIncentivizedInterstitial.create(app);
    }

    @Override
    public void showInterstitial(LuaState lua) {
        // When no ad is cached, the wrapper is told at once that the interstitial closed, so the
        // request still ends in a close event.
        if (hasInterstitialReady(lua)) {
            // A new dialog with fresh listeners is created for each show, and it renders the ad
            // that was already cached instead of loading a new one.
            interstitialDialog = AppLovinInterstitialAd.create(sdk, app);
            interstitialDialog.setAdLoadListener(new InterstitialLoadListener());
            interstitialDialog.setAdDisplayListener(new InterstitialShowListener());
            interstitialDialog.setAdVideoPlaybackListener(new VideoPlaybackListener());
            interstitialDialog.showAndRender(cachedIntersitial);
        } else {
            interstitialWrapper.notifyInterstitialClosed();
        }
    }

    @Override
    public void cacheInterstitial(LuaState lua) {
        // The loaded ad is not shown here but kept for showInterstitial. The wrapper receives a
        // success or failure flag with a null second argument.
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void failedToReceiveAd(int i) {
                interstitialWrapper.notifyInterstitialLoaded(false, null);
            }

            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                cachedIntersitial = appLovinAd;
                interstitialWrapper.notifyInterstitialLoaded(true, null);
            }
        });
    }

    @Override
    public boolean hasInterstitialReady(LuaState lua) {
        return (cachedIntersitial != null);
    }

    @Override
    public void setAutorefresh(boolean shouldAutoRefresh) {
        
    }

    @Override
    public void showBanner(LuaState lua) {
        // Lua arguments 1 and 2 become the banner's left and top margins in pixels and are used
        // without any conversion.
        int x = lua.checkInteger(1);
        int y = lua.checkInteger(2);
        // The view work is posted to the activity's UI thread, because Android views may only be
        // changed on that thread.
        CoronaEnvironment.getCoronaActivity().runOnUiThread(new ShowBannerPoster(x, y));
    }

    @Override
    public void hideBanner() {
        CoronaEnvironment.getCoronaActivity().runOnUiThread(new HideBannerPoster());
    }

    @Override
    public void cacheIncentivizedInterstitial(LuaState lua) {
        incentivized.preload(new IncentivizedVideoLoadListener());
    }

    @Override
    public void showIncentivizedInterstitial(LuaState lua) {
        // Both flags are cleared before showing, so the reward has to be earned again by this
        // playback and a new preload is needed before the next show.
        if(hasOffer) {
            shouldGiveReward = false;
            hasOffer = false;
            incentivized.show(this.app, new AdRewardListener(), new VideoPlaybackListener(), new IncentivizedAdDisplayListener());
        }
    }

    @Override
    public boolean hasIncentivizedInterstitialReady(LuaState lua) {
        return hasOffer;
    }

    // Supporting classes
    private class ShowBannerPoster implements Runnable {
        private int x, y;

        public ShowBannerPoster(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            // An existing banner is torn down synchronously in the same UI-thread run, so repeated
            // show calls replace the banner instead of stacking layouts.
            if (bannerLayout != null) {
                new HideBannerPoster().run();
            }
            bannerView = new AppLovinAdView(AppLovinAdSize.BANNER, app);
            // The 320x50 dp banner size is converted to pixels by the display density; at density
            // 2.0 it becomes 640x100.
            int w = 320, h = 50;
            w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    w, app.getResources().getDisplayMetrics());

            h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    h, app.getResources().getDisplayMetrics());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.leftMargin = x;
            params.topMargin = y;

            // A dedicated RelativeLayout lets the margins place the banner. The layout is added to
            // the overlay without explicit layout parameters.
            bannerLayout = new RelativeLayout(app);
            bannerLayout.addView(bannerView, params);
            FrameLayout coronaView = CoronaEnvironment.getCoronaActivity().getOverlayView();
            coronaView.addView(bannerLayout);
            // The listener is attached before loadNextAd, so the result of the first load reaches
            // bannerWrapper.
            bannerView.setAdLoadListener(new BannerLoadListener());
            bannerView.loadNextAd();
        }
    }

    private class HideBannerPoster implements Runnable {
        @Override
        public void run() {
            // Clears both references so that the next show starts fresh, and destroy releases the
            // ad view.
            FrameLayout coronaView = CoronaEnvironment.getCoronaActivity().getOverlayView();
            coronaView.removeView(bannerLayout);
            bannerLayout = null;
            if (bannerView != null) {
                bannerView.destroy();
                bannerView = null;
            }
        }
    }

    private class BannerLoadListener implements AppLovinAdLoadListener {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            bannerWrapper.notifyBannerLoaded(true);
        }

        @Override
        public void failedToReceiveAd(int i) {
            bannerWrapper.notifyBannerLoaded(false);
        }
    }

    private class InterstitialShowListener implements AppLovinAdDisplayListener {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {

        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            // Clearing the cached ad makes hasInterstitialReady false until cacheInterstitial
            // succeeds again.
            interstitialWrapper.notifyInterstitialClosed();
            cachedIntersitial = null;
        }
    }

    private class InterstitialLoadListener implements AppLovinAdLoadListener {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            // Reports the dialog's own load events with the one-argument notify form, unlike the
            // two-argument form used in cacheInterstitial.
            interstitialWrapper.notifyInterstitialLoaded(true);
        }

        @Override
        public void failedToReceiveAd(int i) {
            interstitialWrapper.notifyInterstitialLoaded(false);
        }
    }

    private class IncentivizedVideoLoadListener implements AppLovinAdLoadListener {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            // hasOffer follows the most recent preload result, so a failed preload also withdraws
            // an earlier offer.
            hasOffer = true;
            incentivizedInterstitialWrapper.notifyIncentivizedInterstitialLoaded(true);
        }

        @Override
        public void failedToReceiveAd(int i) {
            hasOffer = false;
            incentivizedInterstitialWrapper.notifyIncentivizedInterstitialLoaded(false);
        }
    }

    /**
     * Shared by interstitial and rewarded shows. It forwards start and end to the inherited
     * notifications whatever percentage was viewed.
     */
    private class VideoPlaybackListener implements AppLovinAdVideoPlaybackListener {
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
            notifyVideoStarted();
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
            notifyVideoEnded();
        }
    }

    private class AdRewardListener implements AppLovinAdRewardListener {
        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
            shouldGiveReward = false;
        }

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map map) {
            shouldGiveReward = false;
        }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
            shouldGiveReward = false;
        }

        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
            shouldGiveReward = true;
        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
            shouldGiveReward = false;
        }
    }

    private class IncentivizedAdDisplayListener implements AppLovinAdDisplayListener {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {

        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            // Reports the final reward decision on close, after any reward callbacks that arrived
            // during playback.
            incentivizedInterstitialWrapper.notifyIncentivizedInterstitialClosed(shouldGiveReward);
        }
    }

    // Other methods
    @Override
    protected void addWrappers() {
        // Each wrapper is created once, kept in its field for the callbacks above, and added to
        // the inherited wrappers list; the callbacks dereference these fields.
        wrappers.add((bannerWrapper = new BannerWrapper(this)));
        wrappers.add((interstitialWrapper = new InterstitialWrapper(this)));
        wrappers.add((incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this)));
    }

    @Override
    public String getModuleName() {
        return "TPNAppLovin";
    }
}
