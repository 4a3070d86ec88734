/*
 * Connects the AdZone ad SDK to the TPN ad framework for interstitial and incentivized ads. init
 * reads screen-to-zone-id maps from the app Bundle and starts the SDK on the UI thread. Cache
 * calls made before that start reports back are queued and replayed once it does. Each cache call
 * stores its AdRequest under a screen key, and a show call takes that request out and displays it.
 * The SDK listener callbacks are forwarded to the two wrappers so the framework learns about
 * availability, clicks and closes.
 */
package plugin.tpnadzone;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.renriria.sdk.AdRequest;
import com.renriria.sdk.AdRequestListener;
import com.renriria.sdk.AdZone;
import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.InitializationListener;
import com.renriria.sdk.RewardedAdRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {

    /**
     * These map a screen key to its pending AdRequest. An entry is written when a request is
     * created and removed when it is shown. Every access holds this object's monitor.
     */
    private HashMap<String, AdRequest> interstitialRequests = new HashMap<>();
    private HashMap<String, AdRequest> incentivizedRequests = new HashMap<>();
    /**
     * These raw maps come from the Bundle and hold zone id values that are cast to String when
     * looked up by screen.
     */
    private HashMap interstitialIds;
    private HashMap incentivizedIds;
    /**
     * This is the only key used for incentivized requests, both to look up the zone id and to
     * store the request, whatever adUnitId a caller passes.
     */
    private String incentivizedScreen;
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedWrapper incentivizedWrapper;

    /**
     * This holds tasks deferred until the SDK start callback. It is set to null once drained, and
     * that null is what marks initialization as finished.
     */
    private ArrayList<Runnable> afterInitRunnable = new ArrayList<>();

    /**
     * This is called from both the success and the failure callback, so queued caching runs even
     * when SDK start fails. It drains on the UI thread under the lock, then nulls the list so
     * later requests go straight to the UI thread.
     */
    private void onInit() {
        TPNEnvironment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                synchronized (LuaLoader.this) {
                    if (afterInitRunnable != null) {

                        for (Runnable runnable : afterInitRunnable) {
                            runnable.run();
                        }

                        afterInitRunnable = null;
                    }
                }
            }
        });
    }

    /**
     * The check and the add share the lock with onInit, so a task cannot be added after the drain
     * and then never run.
     */
    private void runOnUiThreadAfterInit(Runnable toRun) {
        synchronized (this) {
            if (afterInitRunnable != null)
                afterInitRunnable.add(toRun);
            else
                TPNEnvironment.runOnUiThread(toRun);
        }
    }


    @Override
    protected void init(Bundle appData) {
        interstitialIds = (HashMap) appData.getSerializable("interstitialIds");
        incentivizedIds = (HashMap) appData.getSerializable("incentivizedIds");
        incentivizedScreen = appData.getString("incentivizedScreen");

        // Each of the three keys is required. A missing one throws before the SDK is started, so
        // nothing gets queued or run.
        if (interstitialIds == null)
            throw new NullPointerException("Missing interstitialIds");

        if (incentivizedIds == null)
            throw new NullPointerException("Missing incentivizedIds");

        if (incentivizedScreen == null)
            throw new NullPointerException("Missing incentivizedScreen");

        TPNEnvironment.runOnUiThread(new Runnable() {
            public void run() {
                // A null third argument is passed to Start as given.
                AdZone.Start(TPNEnvironment.getActivity().getApplication(), new InitializationListener() {
                    @Override
                    public void onSuccess() {
                        Log.d("TPAds", "AdZone initialized successfully.");
                        onInit();
                    }

                    @Override
                    public void onFailure(AdZoneError adZoneError) {
                        Log.d("TPAds", "AdZone init failure: " + adZoneError.toString());
                        onInit();
                    }
                }, null);

            }
        });
    }


    @Override
    protected void addWrappers() {
        // The references are kept so the SDK listeners can report events back through the matching
        // wrapper.
        wrappers.add(this.interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(this.incentivizedWrapper = new IncentivizedWrapper(this));
    }

    /**
     * If no request is stored for the screen, nothing happens and no notification is sent.
     * Otherwise Show is scheduled and the entry is removed at once, so each cached request is
     * shown at most once and the next show for that screen needs a new cache call.
     */
    private synchronized void showAd(final HashMap<String, AdRequest> requestHolder, String screen) {
        final AdRequest adRequest = requestHolder.get(screen);

        if (adRequest != null) {
            TPNEnvironment.runOnUiThread(new Runnable() {
                public void run() {
                    // The start notification is sent before Show. It is paired with
                    // notifyVideoEnded in the collapse and show-failure callbacks.
                    notifyVideoStarted();
                    adRequest.Show();
                }
            });

            requestHolder.remove(screen);
        }
    }

    private synchronized boolean hasAd(HashMap<String, AdRequest> requestHolder, String screen) {
        AdRequest adRequest = requestHolder.get(screen);
        // A request that is still loading or has failed counts as not ready. Only READYTOSHOW
        // returns true.
        return adRequest != null && adRequest.getAdRequestState() == AdRequest.AdZoneAdRequestState.READYTOSHOW;
    }

    @Override
    public void showInterstitial(String screen) {
        showAd(interstitialRequests, screen);
    }

    @Override
    public void cacheInterstitial(final String screen) {
        // The zone id is read now, at call time. For a screen missing from the map this is null,
        // and it is passed to the SDK unchanged.
        final String adZoneId = (String) interstitialIds.get(screen);

        runOnUiThreadAfterInit(new Runnable() {
            public void run() {
                AdRequest adRequest = AdZone.Interstitial(TPNEnvironment.getActivity().getApplicationContext(), adZoneId, new AdRequestListener() {
                    @Override
                    public void OnLoaded(AdRequest request) {
                        interstitialWrapper.notifyAvailabilityChanged(screen, true);
                    }

                    @Override
                    public void OnFailed(AdRequest request, AdZoneError adZoneError) {
                        Log.d("TPAds", "Failed to load interstitial for screen " + screen + " with id " + adZoneId + ": " + adZoneError.toString());
                        interstitialWrapper.notifyAvailabilityChanged(screen, false);
                    }

                    @Override
                    public void OnClicked(AdRequest adRequest) {
                        interstitialWrapper.notifyClicked();
                    }

                    @Override
                    public void OnExpanded(AdRequest request) {

                    }

                    @Override
                    public void OnCollapsed(AdRequest request) {
                        // Both a normal close and a failed show report a close and end the video,
                        // so the framework is never left in the started state.
                        interstitialWrapper.notifyClosed(screen);
                        notifyVideoEnded();
                    }

                    @Override
                    public void OnShown(AdRequest request) {
                        Log.i("TPAds", "Interstitial ad is successfully displayed");
                    }

                    @Override
                    public void OnShowFailed(AdRequest request, AdZoneError adZoneError) {
                        Log.i("TPAds", "Attempt to display interstitial ad failed");
                        interstitialWrapper.notifyClosed(screen);
                        notifyVideoEnded();
                    }
                });

                // The request is stored only after AdZone.Interstitial returns, and it replaces
                // any earlier request for the same screen.
                synchronized (LuaLoader.this) {
                    interstitialRequests.put(screen, adRequest);
                }
            }
        });
    }

    @Override
    public boolean hasInterstitialReady(String screen) {
        return hasAd(interstitialRequests, screen);
    }

    @Override
    public void cacheIncentivized(@NonNull final String adUnitId) {
        final String screen = incentivizedScreen;
        final String adZoneId = (String) incentivizedIds.get(screen);

        runOnUiThreadAfterInit(new Runnable() {
            public void run() {
                AdRequest adRequest = AdZone.Rewarded(TPNEnvironment.getActivity().getApplicationContext(), adZoneId, new RewardedAdRequestListener() {
                    // Each cache call gets its own listener, so this flag belongs to one request.
                    // It stays false unless the SDK calls shouldRewardUser before the collapse.
                    private boolean shouldReward = false;

                    @Override
                    public void shouldRewardUser() {
                        shouldReward = true;
                    }

                    @Override
                    public void OnLoaded(AdRequest request) {
                        incentivizedWrapper.notifyAvailabilityChanged(screen, true);
                    }

                    @Override
                    public void OnFailed(AdRequest request, AdZoneError adZoneError) {
                        incentivizedWrapper.notifyAvailabilityChanged(screen, false);
                    }

                    @Override
                    public void OnClicked(AdRequest request) {
                        incentivizedWrapper.notifyClicked(screen);
                    }

                    @Override
                    public void OnExpanded(AdRequest request) {

                    }

                    @Override
                    public void OnCollapsed(AdRequest request) {
                        Log.d("TPAds", "AdZone incentivized closed.");
                        // The reward decision is made from the flag at close time. For example, a
                        // user who closes before shouldRewardUser fires gets notifyClosed(screen,
                        // false).
                        incentivizedWrapper.notifyClosed(screen, shouldReward);
                        notifyVideoEnded();
                    }

                    @Override
                    public void OnShown(AdRequest request) {
                        Log.i("TPAds", "Incentivized ad is successfully displayed");
                    }

                    @Override
                    public void OnShowFailed(AdRequest request, AdZoneError adZoneError) {
                        Log.i("TPAds", "Attempt to display incentivized ad failed");
                        // Unlike the interstitial path, a show failure here is reported as a
                        // failure rather than a close.
                        incentivizedWrapper.notifyFailed(screen);
                        notifyVideoEnded();
                    }
                });

                synchronized (LuaLoader.this) {
                    // This is keyed by incentivizedScreen, so a new cache call replaces the single
                    // stored incentivized request.
                    incentivizedRequests.put(screen, adRequest);
                }
            }
        });
    }

    @Override
    public void showIncentivized(@NonNull String adUnitId) {
        // The request is looked up by incentivizedScreen to match how cacheIncentivized stored it.
        showAd(incentivizedRequests, incentivizedScreen);
    }

}
