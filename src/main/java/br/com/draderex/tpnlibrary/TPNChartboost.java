/*
 * Connects the Chartboost SDK to the interstitial, rewarded-video and more-apps calls that Lua
 * makes, with one delegate that turns SDK callbacks into wrapper notifications. init reads the app
 * id and signature from Lua, registers a runtime listener for resume and exit, and starts the SDK
 * on the UI thread. Cache requests made before startup finishes are held by runAfterInit and run
 * in order once inited is set. Two flags shared by the delegate callbacks track the reward and
 * whether a video end is still owed. registerModule adds a backKeyPressed function to the Lua
 * module.
 */
package br.com.draderex.tpnlibrary;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

public class TPNChartboost extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork,
        TPNMoreGamesNetwork {

    private MoreGamesWrapper moreGamesWrapper;
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;
    /**
     * Marked volatile because it is written on the UI thread and read without a lock by
     * hasIncentivizedInterstitialReady from the calling thread.
     */
    private volatile boolean inited = false;
    /**
     * Set when a rewarded video completes, then reported and reset when that video is dismissed.
     */
    private boolean giveReward = false;
    /**
     * Records that a video start was announced, so the next dismissal of an interstitial or
     * rewarded video sends the matching end notification once.
     */
    private boolean shouldNotifyVideoEnded = false;
    private ChartboostDelegate delegate = new ChartboostDelegate() {
        // Video
        @Override
        public void willDisplayVideo(String location) {
            notifyVideoStarted();
            shouldNotifyVideoEnded = true;
        }

        // Interstitial
        @Override
        public void didCacheInterstitial(String location) {
            // A successful cache passes the location along, while a failure uses the one-argument
            // form.
            interstitialWrapper.notifyInterstitialLoaded(true, location);
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            interstitialWrapper.notifyInterstitialLoaded(false);
        }

        @Override
        public void didDisplayInterstitial(String location) {
        }

        @Override
        public void didDismissInterstitial(String location) {
            interstitialWrapper.notifyInterstitialClosed();
            // The end is reported only if willDisplayVideo fired for this display. Clearing the
            // flag stops a later non-video interstitial from sending an extra end.
            if (shouldNotifyVideoEnded) notifyVideoEnded();
            shouldNotifyVideoEnded = false;
        }

        // MoreGames
        @Override
        public void didCacheMoreApps(String location) {

        }

        @Override
        public void didDismissMoreApps(String location) {
            moreGamesWrapper.notifyMoreGamesClosed();
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
            moreGamesWrapper.notifyMoreGamesFailed();
        }

        @Override
        public void didDisplayMoreApps(String location) {
        }

        // Incentivized
        @Override
        public void didCacheRewardedVideo(String location) {
            incentivizedInterstitialWrapper.notifyIncentivizedInterstitialLoaded(true);
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            incentivizedInterstitialWrapper.notifyIncentivizedInterstitialLoaded(false);
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            // The flag is passed before it is reset. Completion followed by dismissal gives true,
            // and dismissing early without completion gives false.
            incentivizedInterstitialWrapper.notifyIncentivizedInterstitialClosed(giveReward);
            giveReward = false;
            if (shouldNotifyVideoEnded) notifyVideoEnded();
            shouldNotifyVideoEnded = false;
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            giveReward = true;
        }

        @Override
        public void didFailToRecordClick(String location, CBError.CBClickError error) {

        }

        // These four hooks return true, so the SDK may request and display at any location without
        // further checks.
        @Override
        public boolean shouldDisplayInterstitial(String location) {
            return true;
        }

        @Override
        public boolean shouldDisplayMoreApps(String location) {
            return true;
        }

        @Override
        public boolean shouldRequestInterstitial(String location) {
            return true;
        }

        @Override
        public boolean shouldRequestMoreApps(String location) {
            return true;
        }
    };

    private CoronaRuntimeEventHandler coronaRuntimeEventHandler;
    /**
     * Runnables waiting for SDK startup. runAfterInit fills the list, and init drains it on the UI
     * thread.
     */
    private ArrayList<Runnable> queuedRunnables = new ArrayList<Runnable>();

    @Override
    protected void init(LuaState lua) {
        final String appId = lua.checkString(1);
        final String appSig = lua.checkString(2);
        // The runtime listener is registered once. onExiting clears the field, so a later init
        // registers a new one.
        if (coronaRuntimeEventHandler == null) {
            coronaRuntimeEventHandler = new CoronaRuntimeEventHandler();
            CoronaEnvironment.addRuntimeListener(coronaRuntimeEventHandler);
        }
        TPNTaskDispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity ac = CoronaEnvironment.getCoronaActivity();
                Chartboost.startWithAppId(ac, appId, appSig);
                Chartboost.setDelegate(delegate);
                // onCreate and onStart are issued here for the running activity. onResume, onStop
                // and onDestroy come from the runtime listener.
                Chartboost.onCreate(ac);
                Chartboost.onStart(ac);
                Chartboost.setShouldDisplayLoadingViewForMoreApps(true);
                Chartboost.setShouldPauseClickForConfirmation(false);
                // The flag is set under the lock that runAfterInit uses, so each runnable is
                // either already queued here or posted directly afterwards.
                synchronized (TPNChartboost.this) { inited = true; }
                // Queued work runs inline because this is already the UI thread, in the order it
                // was queued.
                for (Runnable r : queuedRunnables) {
                    r.run();
                }
                queuedRunnables.clear();
            }
        });
    }

    @Override
    public void showMoreGames(LuaState lua) {
        TPNTaskDispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fixed location "MoreApps" is shared by the cache and show calls.
                Chartboost.showMoreApps("MoreApps");
            }
        });
    }

    @Override
    public void enableMoreGamesCache(LuaState lua) {
        TPNTaskDispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.cacheMoreApps("MoreApps");
            }
        });
    }

    @Override
    public void cacheIncentivizedInterstitial(LuaState lua) {
        runAfterInit(new Runnable() {
            @Override
            public void run() {
                // The location "RewardedVideo" has to match the one used by the show and has calls
                // below.
                Chartboost.cacheRewardedVideo("RewardedVideo");
            }
        });
    }

    @Override
    public void showIncentivizedInterstitial(LuaState lua) {
        Chartboost.showRewardedVideo("RewardedVideo");
    }

    @Override
    public boolean hasIncentivizedInterstitialReady(LuaState lua) {
        // Returns false before startup completes, without querying the SDK.
        return inited && Chartboost.hasRewardedVideo("RewardedVideo");
    }

    @Override
    public void showInterstitial(LuaState lua) {
        final String screen = lua.checkString(1);
        TPNTaskDispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Availability is checked again on the UI thread. A missing interstitial is
                // reported as an immediate close, so the show request still ends in a close event.
                if (Chartboost.hasInterstitial(screen)) {
                    Chartboost.showInterstitial(screen);
                } else {
                    interstitialWrapper.notifyInterstitialClosed();
                }
            }
        });
    }

    @Override
    public void cacheInterstitial(LuaState lua) {
        final String screen = lua.checkString(1);
        runAfterInit(new Runnable() {
            @Override
            public void run() {
                Chartboost.cacheInterstitial(screen);
            }
        });
    }

    @Override
    public boolean hasInterstitialReady(LuaState lua) {
        // The screen name comes from Lua argument 1, the same location that cacheInterstitial
        // uses.
        String screen = lua.checkString(1);
        return Chartboost.hasInterstitial(screen);
    }

    /**
     * Synchronized with the inited update in init. After startup the runnable is posted to the UI
     * thread, and before startup it is queued.
     */
    private synchronized void runAfterInit(Runnable runnable) {
        if (inited) {
            TPNTaskDispatcher.runOnUiThread(runnable);
        } else {
            queuedRunnables.add(runnable);
        }
    }

    @Override
    public void registerModule(String name, LuaState lua) {
        super.registerModule(name, lua);
        // After the base registration, adds backKeyPressed to the module named name, then pops the
        // module table that register leaves on the Lua stack.
        NamedJavaFunction funcs[] = {new BackKeyPressedFunction()};
        lua.register(name, funcs);
        lua.pop(1);
    }

    @Override
    protected void addWrappers() {
        wrappers.add((moreGamesWrapper = new MoreGamesWrapper(this)));
        wrappers.add((interstitialWrapper = new InterstitialWrapper(this)));
        wrappers.add((incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this)));
    }

    @Override
    public String getModuleName() {
        return "TPNChartboost";
    }

    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {

        @Override
        public void onLoaded(CoronaRuntime coronaRuntime) {

        }

        @Override
        public void onStarted(CoronaRuntime coronaRuntime) {

        }

        @Override
        public void onResumed(CoronaRuntime coronaRuntime) {
            // The resume is forwarded on the activity's UI thread.
            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Chartboost.onResume(CoronaEnvironment.getCoronaActivity());
                }
            });
        }

        @Override
        public void onSuspended(CoronaRuntime coronaRuntime) {

        }

        @Override
        public void onExiting(CoronaRuntime coronaRuntime) {
            // Stop and destroy are forwarded on the calling thread. The listener then removes
            // itself and clears the field, so init can register a new one.
            Activity corona = CoronaEnvironment.getCoronaActivity();
            Chartboost.onStop(corona);
            Chartboost.onDestroy(corona);
            CoronaEnvironment.removeRuntimeListener(this);
            coronaRuntimeEventHandler = null;
        }
    }

    private class BackKeyPressedFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "backKeyPressed";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Forwards the back press to the SDK and returns 0, meaning no values go back to Lua.
            Chartboost.onBackPressed();
            return 0;
        }
    }
}
