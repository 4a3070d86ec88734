/*
 * Exposes a TPNIncentivizedInterstitialNetwork to Lua through three location-free commands (cache,
 * show and a readiness query) and five callbacks. Lua calls flow into the network through the
 * private function classes. Network events flow back through the callbacks, which the notify
 * methods fire. Load, close and failure outcomes are encoded as argument patterns on the loaded
 * and closed callbacks. A click also sets a persisted flag before its callback fires, and
 * discardReferences releases all five callbacks that addFunctions registers.
 */
package br.com.draderex.tpnads;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnpersistence.LuaLoader;

@Deprecated
public final class IncentivizedInterstitialWrapper implements WrapperBase
{
    /**
     * Each callback is one instance, shared by addFunctions, the notify methods and
     * discardReferences.
     */
    private CallbackFunction loadedCallback = new CallbackFunction("registerIncentivizedInterstitialLoadedCallback");
    private CallbackFunction closedCallback = new CallbackFunction("registerIncentivizedInterstitialClosedCallback");
    private CallbackFunction invalidatedCallback = new CallbackFunction("registerIncentivizedInterstitialInvalidatedCallback");
    private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerIncentivizedInterstitialAvailabilityChangedCallback");
    private CallbackFunction clickedCallback = new CallbackFunction("registerIncentivizedInterstitialClickedCallback");

    private TPNIncentivizedInterstitialNetwork network;

    public IncentivizedInterstitialWrapper(TPNIncentivizedInterstitialNetwork network)
    {
        this.network = network;
    }

    public void notifyLoaded(boolean available)
    {
        loadedCallback.callFunctionWith(available);
    }

    public void notifyFailed()
    {
        // A failure reuses the closed callback with (false, false). By contrast,
        // notifyClosed(true) sends (true, true) and notifyClosed(false) sends (false, true), so
        // Lua tells a failed show from a finished one by the second argument.
        closedCallback.callFunctionWith(false, false);
    }

    public void notifyClosed(boolean rewarded)
    {
        closedCallback.callFunctionWith(rewarded, true);
    }
    
    public void notifyClicked()
    {
    	// Writes impressionClicked = true to the persistence plugin's preferences. apply() saves
    	// asynchronously, so the Lua callback fires without waiting for the write.
    	LuaLoader.getPreferences().edit().putBoolean("impressionClicked", true).apply();
    	clickedCallback.callFunctionWith();
    }

    public void notifyInvalidated()
    {
        // Always passes true; no other method in this class fires the invalidated callback.
        invalidatedCallback.callFunctionWith(true);
    }

    public void notifyAvailabilityChanged(boolean available)
    {
        availabilityChangedCallback.callFunctionWith(available);
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> luaFunctions)
    {
        luaFunctions.add(new cacheIncentivizedInterstitialFunction());
        luaFunctions.add(new showIncentivizedInterstitialFunction());
        luaFunctions.add(new hasIncentivizedInterstitialReadyFunction());
        luaFunctions.add(loadedCallback);
        luaFunctions.add(closedCallback);
        luaFunctions.add(clickedCallback);
        luaFunctions.add(invalidatedCallback);
        luaFunctions.add(availabilityChangedCallback);
    }

    /**
     * Releases the five callbacks added in addFunctions, though in a different order.
     */
    @Override
    public void discardReferences()
    {
        loadedCallback.discard();
        closedCallback.discard();
        clickedCallback.discard();
        invalidatedCallback.discard();
        availabilityChangedCallback.discard();
    }

    private class hasIncentivizedInterstitialReadyFunction implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "hasIncentivizedInterstitialReady";
        }

        @Override
        public int invoke(LuaState luaState)
        {
            // Pushes the network's readiness as a boolean and returns 1, the number of values left
            // on the stack for Lua.
            luaState.pushBoolean(network.hasIncentivizedInterstitialReady());
            return 1;
        }
    }

    private class showIncentivizedInterstitialFunction implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "showIncentivizedInterstitial";
        }

        @Override
        public int invoke(LuaState luaState)
        {
            // Reads no arguments from Lua; anything passed is ignored.
            network.showIncentivizedInterstitial();
            return 0;
        }
    }

    private class cacheIncentivizedInterstitialFunction implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "cacheIncentivizedInterstitial";
        }

        @Override
        public int invoke(LuaState luaState)
        {
            // Like showing, caching takes no location, so one ad slot is shared by every caller.
            network.cacheIncentivizedInterstitial();
            return 0;
        }
    }
}
