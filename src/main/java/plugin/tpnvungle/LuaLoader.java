/*
 * Adapts the Vungle SDK to the plugin's interstitial and incentivized ad interfaces. init reads
 * the app id and placement lists from a settings bundle, then initializes the SDK on the UI thread
 * and registers one event listener there. Cache calls either report an already playable placement
 * at once or ask the SDK to load it, and later SDK events arrive in the inner listener. The
 * listener sorts each event by whether its placement id is in the incentivized list, sending it to
 * the incentivized wrapper if so and to the interstitial wrapper otherwise.
 */
package plugin.tpnvungle;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.List;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {
    private VunglePub vunglePub;
    /**
     * Starts empty so membership checks made before init treat every placement as interstitial;
     * init replaces it.
     */
    private List<String> incentivizedPlacements = new ArrayList<>();
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedWrapper incentivizedWrapper;

    @Override
    public void onResume() {
        vunglePub.onResume();
    }

    @Override
    public void onPause() {
        vunglePub.onPause();
    }

    @Override
    public void onStart() { }

    @Override
    public void onStop() { }

    @Override
    public void onCreate() { }

    @Override
    protected void init(Bundle settings) {
        vunglePub = VunglePub.getInstance();

        final String appId = settings.getString("appId");
        if(appId == null) {
            throw new RuntimeException("appId must not be null");
        }

        // appId and placementIds are both required, and a missing one stops init with a
        // RuntimeException, whereas the incentivized list below is optional and falls back to an
        // empty list.
        final ArrayList<String> placementIds = settings.getStringArrayList("placementIds");
        if(placementIds == null) {
            throw new RuntimeException("placementIds must not be null");
        }

        this.incentivizedPlacements = settings.getStringArrayList("incentivizedPlacementIds");
        if(this.incentivizedPlacements == null) {
            this.incentivizedPlacements = new ArrayList<>();
        }

        // SDK setup is posted to the UI thread, and the event listener is set in the same task
        // right after init is called.
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vunglePub.init(TPNEnvironment.getActivity(), appId, placementIds.toArray(new String[0]), new VungleInitListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                });
                vunglePub.clearAndSetEventListeners(new VungleEventListener());
            }
        });
    }

    @Override
    public void showInterstitial(String placementId) {
        vunglePub.playAd(placementId, null);
    }

    @Override
    public void cacheInterstitial(String placementId) {
        // A placement that is already playable is announced as available immediately; otherwise
        // loadAd starts a fetch and availability is reported later through onAdAvailabilityUpdate.
        if(vunglePub.isAdPlayable(placementId)) {
            interstitialWrapper.notifyAvailabilityChanged(placementId, true);
        } else {
            vunglePub.loadAd(placementId);
        }
    }

    @Override
    public boolean hasInterstitialReady(String placementId) {
        return vunglePub.isAdPlayable(placementId);
    }

    @Override
    public void cacheIncentivized(@NonNull String placementId) {
        if(vunglePub.isAdPlayable(placementId)) {
            incentivizedWrapper.notifyAvailabilityChanged(placementId, true);
        } else {
            vunglePub.loadAd(placementId);
        }
    }

    @Override
    public void showIncentivized(@NonNull String placementId) {
        vunglePub.playAd(placementId, null);
    }

    @Override
    protected void addWrappers() {
        // The assignments keep typed references to the wrappers that the cache methods and the
        // event listener notify, besides adding them to the shared wrappers list.
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
    }

    private class VungleEventListener implements VungleAdEventListener {

        @Override
        public void onAdEnd(@NonNull String placementID, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            // Clicks are reported before the close, and only the incentivized close carries
            // wasSuccessfulView; notifyVideoEnded follows for either kind.
            if(incentivizedPlacements.contains(placementID)) {
                if(wasCallToActionClicked) {
                    incentivizedWrapper.notifyClicked(placementID);
                }

                incentivizedWrapper.notifyClosed(placementID, wasSuccessfulView);
            } else {
                if(wasCallToActionClicked) {
                    interstitialWrapper.notifyClicked();
                }

                interstitialWrapper.notifyClosed(placementID);
            }

            notifyVideoEnded();
        }

        @Override
        public void onAdStart(@NonNull String placementID) {
            notifyVideoStarted();
        }

        @Override
        public void onAdAvailabilityUpdate(@NonNull String placementID, boolean isAdAvailable) {
            // For example, with incentivizedPlacementIds holding only "reward", an update for
            // "reward" goes to the incentivized wrapper and one for "menu" goes to the
            // interstitial wrapper.
            if(incentivizedPlacements.contains(placementID)) {
                incentivizedWrapper.notifyAvailabilityChanged(placementID, isAdAvailable);
            } else {
                interstitialWrapper.notifyAvailabilityChanged(placementID, isAdAvailable);
            }
        }

        @Override
        public void onUnableToPlayAd(@NonNull String placementID, String reason) {
            // Incentivized placements report the failure, while interstitial placements are
            // reported as closed.
            if(incentivizedPlacements.contains(placementID)) {
                incentivizedWrapper.notifyFailed(placementID);
            } else {
                interstitialWrapper.notifyClosed(placementID);
            }
        }
    }
}
