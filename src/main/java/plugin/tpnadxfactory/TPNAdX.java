/*
 * Connects Google Mobile Ads banners, interstitials and rewarded video to the TPN ad network
 * framework. The constructor sets up a banner helper that builds a smart banner AdView for each ad
 * unit id. init starts the SDK, creates the interstitial and rewarded objects on a background
 * thread, then wires their listeners on the UI thread and runs every task queued in the meantime.
 * Calls made before that point wait in queuedRunnables through runAfterInit. Listener callbacks
 * report loads, closes and clicks to the wrappers created in addWrappers.
 */
package plugin.tpnadxfactory;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import br.com.draderex.tpnads.BannerHelper;
import br.com.draderex.tpnads.BannerProvider;
import br.com.draderex.tpnads.BannerWrapper;
import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;

public class TPNAdX extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {

    /**
     * Created in init's background task; null before that and after onDestroy.
     */
    private InterstitialAd interstitialView;
    /**
     * Captured in init and used by runAfterInit and executePostInit to post work to the UI thread.
     */
    private Activity currentActivity;

    private InterstitialWrapper interstitialWrapper;
    private IncentivizedWrapper incentivizedWrapper;
    @NonNull
    private BannerWrapper bannerWrapper;
    @NonNull
    private BannerHelper bannerHelper;

    /**
     * Read from the init bundle; Bundle.getString gives null when the key is absent, and that
     * value reaches setAdUnitId.
     */
    private String interstitialId;

    /**
     * Last sector id passed to cacheIncentivized. It is used as the ad unit id to load and as the
     * id in every rewarded callback.
     */
    private String incentivizedId;
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Reset at each show, set by onRewarded, and reported with the close.
     */
    private boolean giveReward;

    /**
     * Non-null means init has not drained the queue yet; null means tasks are posted to the UI
     * thread at once.
     */
    private ArrayList<Runnable> queuedRunnables;


    TPNAdX() {
        queuedRunnables = new ArrayList<>();

        // BannerHelper calls this provider with an ad unit id. The BannerListener is keyed to that
        // same id so its callbacks report against the right unit, and loading starts before the
        // view is returned.
        bannerHelper =  new BannerHelper(new BannerProvider() {
            @Override
            @NonNull
            public View prepareBannerView(@NonNull String adUnitId) {
                AdView mAdView = new AdView(TPNEnvironment.getActivity());
                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.setAdUnitId(adUnitId);
                mAdView.setAdListener(new BannerListener(adUnitId));
                AdRequest adRequest = createAdRequest();

                mAdView.loadAd(adRequest);
                return mAdView;
            }
        });
        bannerWrapper = new BannerWrapper(bannerHelper);

    }

    @Override
    protected void init(Bundle initOptions) {

        interstitialId = initOptions.getString("interstitialId");

        MobileAds.initialize(TPNEnvironment.getActivity(), initOptions.getString("appId"));
        // The ad objects are created off the UI thread, but the listeners and unit id are set back
        // on the UI thread. executePostInit runs last, so queued tasks only ever see fully wired
        // objects.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Must be set before executePostInit, which posts through this activity.
                currentActivity = TPNEnvironment.getActivity();
                mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(currentActivity);
                interstitialView = new InterstitialAd(currentActivity);

                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRewardedVideoAd.setRewardedVideoAdListener(mRewardedVideoAdListener);
                        interstitialView.setAdListener(new InterstitialListener());
                        interstitialView.setAdUnitId(interstitialId);
                        executePostInit();
                    }
                });
            }
        });
    }


    // Queues the task until init has finished, then runs it on the UI thread.
    private synchronized void runAfterInit(@NonNull Runnable task) {
        // Both methods are synchronized, so a task cannot slip in after the drain loop and be left
        // behind. For example, a showInterstitial call made before init is stored here and later
        // posted, in order, by executePostInit.
        if (queuedRunnables != null) {
            queuedRunnables.add(task);
        } else {
            currentActivity.runOnUiThread(task);
        }
    }

    /**
     * Posts the tasks in the order they were queued. Setting the list to null switches
     * runAfterInit to direct posting.
     */
    private synchronized void executePostInit() {
        for (Runnable r : queuedRunnables) {
            currentActivity.runOnUiThread(r);
        }
        queuedRunnables = null;
    }

    /**
     * Builds a fresh request on each call. The extras bundle sets "npa" to "1" for the AdMob
     * adapter; the request also registers two test devices and tags the request as child-directed.
     */
    private AdRequest createAdRequest() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        return new AdRequest.Builder()
                .addTestDevice("0EF69891F79CC4ABF820A178DE04C617")
                .addTestDevice("8D52C76AE882E3B33AA01CCC743B909D")
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .tagForChildDirectedTreatment(true)
                .build();
    }

    @Override
    public boolean hasInterstitialReady(String sectorId) {
        // Readiness is not reported here; availability comes through cacheInterstitial.
        return false;
    }

    @Override
    public void showInterstitial(final String sectorId) {
        // If nothing is loaded, this reports a close at once so the caller is not left waiting.
        runAfterInit(new Runnable() {
            @Override
            public void run() {
                if (interstitialView != null && interstitialView.isLoaded()) {
                    interstitialView.show();
                } else {
                    interstitialWrapper.notifyClosed(sectorId);
                }
            }
        });
    }

    @Override
    public void cacheInterstitial(final String sectorId) {
        runAfterInit(new Runnable() {
            @Override
            public void run() {
                // When an ad is already loaded, availability is reported right away. Otherwise the
                // outcome of the load arrives through InterstitialListener with a null sector id.
                if (interstitialView.isLoaded()) {
                    interstitialWrapper.notifyAvailabilityChanged(sectorId, true);
                } else {
                    AdRequest adRequest = createAdRequest();
                    interstitialView.loadAd(adRequest);
                }
            }
        });
    }


    /**
     * Listener callbacks dereference the interstitial and incentivized wrapper fields, which are
     * assigned here.
     */
    @Override
    protected void addWrappers() {
        wrappers.add(bannerWrapper);
        interstitialWrapper = new InterstitialWrapper(this);
        wrappers.add(interstitialWrapper);
        incentivizedWrapper = new IncentivizedWrapper(this);
        wrappers.add(incentivizedWrapper);
    }

    @Override
    public void cacheIncentivized(@NonNull String sectorId) {
        // The id is stored on the calling thread before the task is queued. A second call made
        // before init finishes changes the unit that the earlier queued task loads too.
        this.incentivizedId = sectorId;
        runAfterInit(new Runnable() {
            @Override
            public void run() {
                mRewardedVideoAd.loadAd(incentivizedId, createAdRequest());
            }
        });
    }

    @Override
    public void showIncentivized(@NonNull final String sectorId) {
        // Runs through TPNEnvironment rather than runAfterInit. Before init, mRewardedVideoAd is
        // null, so this reports a close with no reward.
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keeps a reward from an earlier showing from carrying over to this one.
                giveReward = false;
                if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    incentivizedWrapper.notifyClosed(incentivizedId, false);
                }
            }
        });
    }

/**
 * Every callback reports against incentivizedId, whichever sector triggered the showing.
 */
private RewardedVideoAdListener mRewardedVideoAdListener = new RewardedVideoAdListener() {

    @Override
    public void onRewarded(RewardItem rewardItem) {
        giveReward = true;
        Log.d("AdX", "onRewarded! currency: " + rewardItem.getType() + "  amount: " +
                rewardItem.getAmount());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        incentivizedWrapper.notifyClicked(incentivizedId);
        Log.d("AdX", "onRewardedVideoAdLeftApplication");

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // giveReward is true only if onRewarded fired during this showing. notifyVideoEnded pairs
        // with the notifyVideoStarted call in onRewardedVideoStarted.
        incentivizedWrapper.notifyClosed(incentivizedId, giveReward);
        Log.d("AdX", "onRewardedVideoAdClosed");
        notifyVideoEnded();



    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        incentivizedWrapper.notifyAvailabilityChanged(incentivizedId, false);
        Log.d("AdX", "onRewardedVideoAdFailedToLoad, error: " + errorCode);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        incentivizedWrapper.notifyAvailabilityChanged(incentivizedId, true);
        Log.d("AdX", "onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d("AdX", "onRewardedVideoAdOpened");

    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d("AdX", "onRewardedVideoStarted");

        notifyVideoStarted();
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d("AdX", "onRewardedVideoCompleted");
    }
};


    /**
     * There is one interstitial unit shared by all sectors, so closes and availability changes are
     * reported with a null sector id.
     */
    private class InterstitialListener extends AdListener {

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            Log.d("AdX", "Interstitial onAdClosed");

            interstitialWrapper.notifyClosed(null);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            Log.d("AdX", "Interstitial onAdLoaded");

            interstitialWrapper.notifyAvailabilityChanged(null, true);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Log.d("AdX", "Interstitial onAdFailedToLoad, error code:" + errorCode);

            interstitialWrapper.notifyAvailabilityChanged(null, false);
        }

        @Override
        public void onAdOpened() {

            Log.d("AdX", "Interstitial onAdOpened");
        }


        @Override
        public void onAdLeftApplication() {
            Log.d("AdX", "Interstitial onAdLeftApplication");

            // Leaving the application is reported as a click.
            interstitialWrapper.notifyClicked();
        }
    }

    /**
     * A fresh empty list makes runAfterInit queue tasks again until the next init drains them. The
     * cleared references send both show methods down their fallback branches.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        bannerHelper.onDestroy();
        queuedRunnables = new ArrayList<>();
        currentActivity = null;
        interstitialView = null;
        mRewardedVideoAd = null;
    }

    /**
     * One listener exists per AdView and holds that view's unit id.
     */
    private class BannerListener extends AdListener {

        @NonNull
        private String adUnit;

        private BannerListener(@NonNull String adUnit) {
            this.adUnit = adUnit;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            Log.d("AdX", "Banner onAdLoaded");

            bannerWrapper.notifyAvailabilityChanged(adUnit, true);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Log.d("AdX", "Banner onAdFailedToLoad: " + errorCode);
            bannerWrapper.notifyAvailabilityChanged(adUnit, false);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

            Log.d("AdX", "Banner onAdOpened");
            // Opening a banner is reported as a click, and the interface is then blocked through
            // notifyBlockInterface.
            bannerWrapper.notifyClicked();
            notifyBlockInterface();
        }


        @Override
        public void onAdImpression() {
            super.onAdImpression();
            Log.d("AdX", "Banner onAdImpression");
        }
    }
}
