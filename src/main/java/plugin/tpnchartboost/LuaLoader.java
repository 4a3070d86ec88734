/*
 * Connects the Chartboost SDK to the TPN ad framework for interstitials, rewarded videos and the
 * more-apps screen. init starts the SDK on the UI thread. Cache requests made before startup
 * finishes are queued by runAfterInit and replayed at its end, while show calls post straight to
 * the UI thread. SDK outcomes arrive through the delegate, which forwards them to the three
 * wrappers built in addWrappers, so those wrappers must exist before any callback fires. Activity
 * lifecycle and back-key events pass straight through to Chartboost.
 */
package plugin.tpnchartboost;

import android.os.Bundle;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.MoreGamesWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedInterstitialNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnads.TPNMoreGamesNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.ArrayList;

import org.love2d.android.GameActivity;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork, TPNMoreGamesNetwork {
    private static final String TAG = "TPNChartboost";
    /**
     * Volatile so hasIncentivizedInterstitialReady can read it without the lock. It is written
     * under the instance lock that runAfterInit also holds, so each task is either added to the
     * queue before the flag flips or posted directly after it.
     */
    private volatile boolean initCalled = false;
    /**
     * Set by didCompleteRewardedVideo and read then cleared by didDismissRewardedVideo, so a
     * completion only rewards the showing that is being closed.
     */
    private boolean giveReward = false;
    /**
     * Raised when a video starts to display and cleared by both dismiss callbacks, so each
     * notifyVideoStarted is matched by at most one notifyVideoEnded.
     */
    private boolean shouldNotifyVideoEnded = false;
    /**
     * Tasks submitted before startup. Entries are added only under the lock while initCalled is
     * false, and are run and cleared only on the UI thread after it becomes true.
     */
    private ArrayList<Runnable> queuedRunnables = new ArrayList<Runnable>();
    private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;
    private InterstitialWrapper interstitialWrapper;
    private MoreGamesWrapper moreGamesWrapper;

    public LuaLoader() {}

    protected void init(Bundle options) {
        // The keys are read on the calling thread and captured as finals by the UI-thread
        // runnable.
        final String appId = options.getString("appId");
        final String appSig = options.getString("appSignature");
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity activity = TPNEnvironment.getActivity();
                // Data collection is restricted before startWithAppId. As the delegate's log lines
                // note, with this enabled no ads are served, not even test ads.
                Chartboost.restrictDataCollection(activity, true);
                Chartboost.startWithAppId(activity, appId, appSig);
                // The delegate is registered before the lifecycle calls below, so no early SDK
                // event goes unhandled.
                Chartboost.setDelegate(delegate);
                Chartboost.onCreate(activity);
                Chartboost.onStart(activity);
                Chartboost.setShouldDisplayLoadingViewForMoreApps(true);
		Chartboost.setShouldHideSystemUI(false);
                // The flag flips under the lock before the queue is drained. Any runAfterInit call
                // from now on posts its task instead of queuing it, so no task is lost between the
                // check and the drain.
                synchronized (LuaLoader.this) { initCalled = true; }
                for (Runnable r : queuedRunnables) {
                    r.run();
                }
                // Clearing keeps replayed tasks from running again if init is called a second
                // time.
                queuedRunnables.clear();
            }

        });
    }

    public void showMoreGames() {
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the fixed location "MoreApps", and unlike the cache methods it is not
                // deferred until init.
                Chartboost.showMoreApps("MoreApps");
            }
        });
    }

    public void enableMoreGamesCache() {
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.cacheMoreApps("MoreApps");
            }
        });
    }

    public void cacheIncentivizedInterstitial() {
        runAfterInit(new Runnable() {
            @Override
            public void run() {
                Chartboost.cacheRewardedVideo("RewardedVideo");
            }
        });
    }

    public void showIncentivizedInterstitial() {
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Availability is not checked here; callers can ask
                // hasIncentivizedInterstitialReady first.
                Chartboost.showRewardedVideo("RewardedVideo");
            }
        });
    }

    public boolean hasIncentivizedInterstitialReady() {
        // Returns false before startup without querying the SDK at all.
        return initCalled && Chartboost.hasRewardedVideo("RewardedVideo");
    }

    public void showInterstitial(final String screen) {
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Chartboost.hasInterstitial(screen)) {
                    Chartboost.showInterstitial(screen);
                } else {
                    // When nothing is cached for this screen, a close is reported at once, so the
                    // caller's flow continues as if an ad had been shown and dismissed.
                    interstitialWrapper.notifyInterstitialClosed();
                }
            }
        });
    }

    public void cacheInterstitial(final String screen) {
        runAfterInit(new Runnable() {
            @Override
            public void run() {
                Chartboost.cacheInterstitial(screen);
            }
        });
    }

    public boolean hasInterstitialReady(String screen) {
        // Unlike the rewarded check, this is not guarded by initCalled and queries the SDK
        // directly.
        return Chartboost.hasInterstitial(screen);
    }

    // Runs on the UI thread once the SDK is started; before that, queues the task for init
    private synchronized void runAfterInit(Runnable runnable) {
        if (initCalled) {
            TPNEnvironment.runOnUiThread(runnable);
        } else {
            queuedRunnables.add(runnable);
        }
    }

    protected void addWrappers() {
        // Each assignment also fills the field that the delegate callbacks use to report events.
        wrappers.add(moreGamesWrapper = new MoreGamesWrapper(this));
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this));
    }

    @Override
    public void onCreate() {
        Chartboost.onCreate(TPNEnvironment.getActivity());
    }

    @Override
    public void onStart() {
        Chartboost.onStart(TPNEnvironment.getActivity());
    }

    @Override
    public void onResume() {
        Chartboost.onResume(TPNEnvironment.getActivity());
    }

    @Override
    public void onPause() {
        Chartboost.onPause(TPNEnvironment.getActivity());
    }

    @Override
    public void onStop() {
        Chartboost.onStop(TPNEnvironment.getActivity());
    }

    @Override
    public void onDestroy() {
        Chartboost.onDestroy(TPNEnvironment.getActivity());
    }

    @Override
    protected void backKeyPressed() {
        Chartboost.onBackPressed();
    }

    private ChartboostDelegate delegate = new ChartboostDelegate() {
        @Override
        public void willDisplayVideo(String location) {
            notifyVideoStarted();
            shouldNotifyVideoEnded = true;
        }

        @Override
        public void didCacheInterstitial (String location) {
            // Success reports the location, while the failure path below reports only false.
            interstitialWrapper.notifyInterstitialLoaded(true, location);
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.d(TAG, String.format("didFailToLoadInterstitial error: %s", error));
            Log.d(TAG, "remember that if restrictDataCollection is true, Chartboost won't show any ads, even test ads");
            interstitialWrapper.notifyInterstitialLoaded(false);
        }

        @Override
        public void didDismissInterstitial(String location) {
            // The interstitial close is reported before the video-ended notice.
            interstitialWrapper.notifyInterstitialClosed();
            if (shouldNotifyVideoEnded) {
                notifyVideoEnded();
            }
            shouldNotifyVideoEnded = false;
        }

        @Override
        public void didDisplayInterstitial(String location) {
        }

        @Override
        public void didClickInterstitial(String location) {
            interstitialWrapper.notifyClicked();
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            // Every display and request is allowed, so no location is filtered here.
            return true;
        }
        @Override
        public boolean shouldRequestInterstitial(String location) {
            return true;
        }
        @Override
        public void didFailToRecordClick(String location, CBError.CBClickError error) {
        }

        // More apps
        @Override
        public void didCacheMoreApps (String location) {
        }

        @Override
        public void didDisplayMoreApps(String location) {
        }

        @Override
        public void didDismissMoreApps(String location) {
            // Only dismissal and load failure reach the wrapper; the cache and display events for
            // more apps are ignored.
            moreGamesWrapper.notifyMoreGamesClosed();
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError cbImpressionError) {
            moreGamesWrapper.notifyMoreGamesFailed();
        }

        @Override
        public boolean shouldDisplayMoreApps(String location) {
            return true;
        }
        @Override
        public boolean shouldRequestMoreApps(String location) {
            return true;
        }

        // Rewarded Video
        @Override
        public void didCacheRewardedVideo(String location) {
            incentivizedInterstitialWrapper.notifyLoaded(true);
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            Log.d(TAG, String.format("didFailToLoadRewardedVideo error: %s", error));
            Log.d(TAG, "remember that if restrictDataCollection is true, Chartboost won't show any ads, even test ads");
            incentivizedInterstitialWrapper.notifyLoaded(false);
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            // Example: a completion then a dismiss reports true. If the next video is closed
            // without completing, it reports false, because the flag was reset here.
            incentivizedInterstitialWrapper.notifyClosed(giveReward);
            giveReward = false;
            if (shouldNotifyVideoEnded) {
                notifyVideoEnded();
            }
            shouldNotifyVideoEnded = false;
        }

        @Override
        public void didClickRewardedVideo(String location) {
            incentivizedInterstitialWrapper.notifyClicked();
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            // The reward amount is ignored; only the fact that the video completed is kept until
            // dismissal.
            giveReward = true;
        }
    };

}
