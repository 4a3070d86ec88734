/*
 * Adapts the MobileCore SDK's interstitial ads to the library's ad network model. MobileCore calls
 * run on the UI thread through TPNTaskDispatcher. Readiness and close events are reported to the
 * single InterstitialWrapper that addWrappers creates. The interstitialWrapper field must be set
 * before init's listener or any show or cache callback fires, because each of them dereferences
 * it.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaEnvironment;
import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.naef.jnlua.LuaState;

public class TPNMobileCore extends TPNAdNetwork implements TPNInterstitialNetwork {
    /**
     * Assigned only in addWrappers. Shared by the SDK listener and every show or cache path.
     */
    private InterstitialWrapper interstitialWrapper;

    @Override
    protected void init(LuaState lua) {
        TPNTaskDispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileCore.init(CoronaEnvironment.getCoronaActivity(), "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION,
                        MobileCore.AD_UNITS.INTERSTITIAL);
                MobileCore.setAdUnitEventListener(new AdUnitEventListener() {
                    @Override
                    public void onAdUnitEvent(MobileCore.AD_UNITS adUnit, AdUnitEventListener.EVENT_TYPE eventType) {
                        // Only the interstitial unit's ready event counts. Events from other ad
                        // units or of other types are ignored.
                        if (adUnit.equals(MobileCore.AD_UNITS.INTERSTITIAL)
                                && eventType.equals(AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY)) {
                            interstitialWrapper.notifyInterstitialLoaded(true);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void showInterstitial(LuaState lua) {
        // Readiness is checked on the calling thread before posting. If no ad is ready, the close
        // is reported at once, so the caller still gets a close notification.
        if (MobileCore.isInterstitialReady()) {
            TPNTaskDispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MobileCore.showInterstitial(CoronaEnvironment.getCoronaActivity(), new CallbackResponse() {
                        @Override
                        public void onConfirmation(CallbackResponse.TYPE type) {
                            // Every confirmation type, whatever its value, is treated as the ad
                            // closing.
                            interstitialWrapper.notifyInterstitialClosed();
                        }
                    });
                }
            });
        } else {
            interstitialWrapper.notifyInterstitialClosed();
        }
    }

    @Override
    public void cacheInterstitial(LuaState lua) {
        TPNTaskDispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileCore.refreshOffers();
                // If an ad is already ready after the refresh, it is reported now. Otherwise
                // readiness arrives later through the listener set in init.
                if (MobileCore.isInterstitialReady()) {
                    interstitialWrapper.notifyInterstitialLoaded(true);
                }
            }
        });
    }

    @Override
    public boolean hasInterstitialReady(LuaState lua) {
        return false;
    }

    @Override
    protected void addWrappers() {
        // The field is assigned and added to the inherited wrappers list in one step.
        wrappers.add((interstitialWrapper = new InterstitialWrapper(this)));
    }

    @Override
    public String getModuleName() {
        return "TPNMobileCore";
    }
}
