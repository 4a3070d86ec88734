/*
 * Connects a TPNIncentivizedNetwork to Lua with location-keyed commands to cache and show a
 * rewarded ad. Three callbacks let the network report closes, clicks and availability for each
 * location. Each Lua command passes its location string directly to the network, and each notify
 * method puts the location first in the callback arguments. discardReferences releases the same
 * three callbacks that addFunctions registers.
 */
package br.com.draderex.tpnads;

import android.support.annotation.NonNull;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnpersistence.LuaLoader;

public final class IncentivizedWrapper implements WrapperBase
{
    /**
     * Shared callback instances: registered with Lua in addFunctions, fired by the notify methods
     * and discarded in discardReferences.
     */
    private CallbackFunction closedCallback = new CallbackFunction("registerIncentivizedClosed");
    private CallbackFunction clickedCallback = new CallbackFunction("registerIncentivizedClicked");
    private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerIncentivizedAvailabilityChanged");

    private TPNIncentivizedNetwork network;

    public IncentivizedWrapper(TPNIncentivizedNetwork network)
    {
        this.network = network;
    }
    
    public void notifyFailed(@NonNull String location)
    {
        // A failure is reported as a close with rewarded false and a final false. By contrast,
        // notifyClosed("shop", true) sends ("shop", true, true), so the last argument separates a
        // completed show from a failed one.
        closedCallback.callFunctionWith(location, false, false);
    }

    public void notifyClosed(@NonNull String location, boolean rewarded)
    {
        closedCallback.callFunctionWith(location, rewarded, true);
    }
    
    public void notifyClicked(@NonNull String location)
    {
    	// Sets the persisted impressionClicked flag before the callback runs; apply() does not
    	// block on the disk write.
    	LuaLoader.getPreferences().edit().putBoolean("impressionClicked", true).apply();
    	clickedCallback.callFunctionWith(location);
    }

    public void notifyAvailabilityChanged(@NonNull String location, boolean available)
    {
        // Callback arguments are (location, available), in that order.
        availabilityChangedCallback.callFunctionWith(location, available);
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> luaFunctions)
    {
        luaFunctions.add(new cacheIncentivizedFunction());
        luaFunctions.add(new showIncentivizedFunction());
        luaFunctions.add(closedCallback);
        luaFunctions.add(clickedCallback);
        luaFunctions.add(availabilityChangedCallback);
    }

    @Override
    public void discardReferences()
    {
        closedCallback.discard();
        clickedCallback.discard();
        availabilityChangedCallback.discard();
    }

    private class cacheIncentivizedFunction implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "cacheIncentivized";
        }

        @Override
        public int invoke(LuaState luaState)
        {
            // checkString makes the location mandatory: a missing or non-string argument raises a
            // Lua error, and cacheIncentivized is then never called.
            network.cacheIncentivized(luaState.checkString(1));
            return 0;
        }
    }

    private class showIncentivizedFunction implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "showIncentivized";
        }

        @Override
        public int invoke(LuaState luaState)
        {
            // Uses the same mandatory-location check as caching; returning 0 gives Lua no results.
            network.showIncentivized(luaState.checkString(1));
            return 0;
        }
    }
}
