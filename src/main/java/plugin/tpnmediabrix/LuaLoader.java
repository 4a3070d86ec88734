/*
 * Bridges the MediaBrix SDK into the TPN ad-network framework, serving one interstitial zone and
 * one incentivized zone whose ids come from the init bundle. init reads the app id and zones and
 * starts the SDK with an event listener. The cache methods ask the SDK to load a zone, and the
 * listener's callbacks route each SDK event to the interstitial or incentivized wrapper by
 * comparing the zone id. Readiness lives in two flags that onAdReady sets and the show methods
 * clear, and rewardConfirmed carries the reward outcome from confirmation to the close
 * notification.
 */
package plugin.tpnmediabrix;

import android.os.Bundle;

import br.com.draderex.tpnads.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedInterstitialNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;

@SuppressWarnings("unused")
public class LuaLoader extends TPNAdNetwork implements TPNIncentivizedInterstitialNetwork, TPNInterstitialNetwork
{
    private String appId;
    private String interstitialZone;
    private String incentivizedZone;
    /**
     * Set by onAdReady for the interstitial zone and cleared once a show is dispatched, so
     * hasInterstitialReady reports at most one show per load.
     */
    private boolean hasInterstitial;
    private boolean hasIncentivized;
    /**
     * Reset just before each incentivized show, set by the SDK's reward confirmation, then passed
     * to the wrapper on close; a close with no confirmation reports false.
     */
    private boolean rewardConfirmed;

    /**
     * Every callback that dispatches by zone treats an id equal to interstitialZone as the
     * interstitial and any other id as the incentivized zone.
     */
    private class MediaBrixEventListener implements IAdEventsListener {

        @Override
        public void onAdClosed(String zoneId) {
            if(zoneId.equals(interstitialZone)) {
                interstitialWrapper.notifyInterstitialClosed();
            } else {
                incentivizedInterstitialWrapper.notifyClosed(rewardConfirmed);
            }
        }

        @Override
        public void onAdReady(String zoneId) {
            if(zoneId.equals(interstitialZone)) {
                interstitialWrapper.notifyInterstitialLoaded(true);
                hasInterstitial = true;
            } else {
                incentivizedInterstitialWrapper.notifyLoaded(true);
                hasIncentivized = true;
            }
        }

        @Override
        public void onAdUnavailable(String zoneId) {
            if(zoneId.equals(interstitialZone)) {
                interstitialWrapper.notifyInterstitialInvalidated();
            } else {
                incentivizedInterstitialWrapper.notifyInvalidated();
            }
        }

        @Override
        public void onAdShown(String zoneId) {

        }

        @Override
        public void onAdClicked(String zoneId) {
            if(zoneId.equals(interstitialZone)) {
                interstitialWrapper.notifyClicked();
            } else {
                incentivizedInterstitialWrapper.notifyClicked();
            }
        }

        @Override
        public void onAdRewardConfirmation(String zoneId) {
            // The zone id is ignored; the flag applies to whichever incentivized ad is showing
            // when onAdClosed arrives.
            rewardConfirmed = true;
        }

        @Override
        public void onStarted(String zoneId) {

        }
    }

    @Override
    protected void init(Bundle params) {
        // Bundle.getString gives null for a missing key; if interstitialZone is null,
        // zoneId.equals(interstitialZone) is false and every event goes to the incentivized
        // wrapper.
        appId = params.getString("appId");
        interstitialZone = params.getString("interstitialZone");
        incentivizedZone = params.getString("incentivizedZone");
        // Nothing counts as ready until onAdReady arrives for a zone after a load request.
        hasInterstitial = false;
        hasIncentivized = false;

        MediabrixAPI.getInstance().initialize(TPNEnvironment.getActivity(), "https://mobile.mediabrix.com/v2/manifest/", appId, new MediaBrixEventListener());
        MediabrixAPI.getInstance().onResume(TPNEnvironment.getActivity());
    }

    private InterstitialWrapper interstitialWrapper;
    private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;

    @Override
    protected void addWrappers() {
        this.wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        this.wrappers.add(incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this));
    }

    @Override
    public void onResume() {
        MediabrixAPI.getInstance().onResume(TPNEnvironment.getActivity());
        // Each resume forwards onResume and then initializes again with a fresh listener; that
        // listener reads the same outer fields, so flags and wrappers carry over.
        MediabrixAPI.getInstance().initialize(TPNEnvironment.getActivity(), "https://mobile.mediabrix.com/v2/manifest/", appId, new MediaBrixEventListener());
        super.onResume();
    }

    @Override
    public void onPause() {
        MediabrixAPI.getInstance().onPause(TPNEnvironment.getActivity());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        MediabrixAPI.getInstance().onDestroy(TPNEnvironment.getActivity());
        super.onDestroy();
    }

    @Override
    public void cacheIncentivizedInterstitial() {
        MediabrixAPI.getInstance().load(TPNEnvironment.getActivity(), incentivizedZone);
    }

    @Override
    public void showIncentivizedInterstitial() {
        // Does nothing when no ad is ready; the flag is cleared right after the show call, so a
        // second show waits for another load and onAdReady.
        if(hasIncentivizedInterstitialReady()) {
            rewardConfirmed = false;
            MediabrixAPI.getInstance().show(TPNEnvironment.getActivity(), incentivizedZone);
            hasIncentivized = false;
        }
    }

    @Override
    public boolean hasIncentivizedInterstitialReady() {
        return hasIncentivized;
    }

    @Override
    public void cacheInterstitial(String placementId) {
        // The load is posted to the UI thread; placementId is ignored and interstitialZone is
        // always loaded.
        TPNEnvironment.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                MediabrixAPI.getInstance().load(TPNEnvironment.getActivity(), interstitialZone);
            }


        });
    }

    @Override
    public void showInterstitial(String placementId) {
        // Readiness is checked on the calling thread, while the show and the flag clear run later
        // on the UI thread.
        if(hasInterstitialReady(placementId)) {
            TPNEnvironment.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    MediabrixAPI.getInstance().show(TPNEnvironment.getActivity(), interstitialZone);
                    hasInterstitial = false;
                }
            });
        }
    }

    @Override
    public boolean hasInterstitialReady(String placementId) {
        return hasInterstitial;
    }
}
