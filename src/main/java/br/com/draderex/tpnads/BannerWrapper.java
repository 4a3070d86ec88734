/*
 * Bridges a TPNBannerNetwork and Lua in both directions. addFunctions exposes three commands that
 * pass Lua arguments straight to the network, plus two CallbackFunction objects. The network
 * reports availability changes and clicks back through those callbacks via the notify methods.
 * discardReferences calls discard on both callbacks.
 */
package br.com.draderex.tpnads;

import android.support.annotation.NonNull;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

public final class BannerWrapper implements WrapperBase
{
    @NonNull private TPNBannerNetwork network;
    
    /**
     * Each callback is one shared instance: it is registered in addFunctions, fired by a notify
     * method and discarded in discardReferences.
     */
    private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerBannerAvailabilityChanged");
    private CallbackFunction clickedCallback = new CallbackFunction("registerBannerClicked");

    public BannerWrapper(@NonNull TPNBannerNetwork network)
    {
        this.network = network;
    }

    public void notifyAvailabilityChanged(@NonNull String location, boolean available)
    {
    	// The callback receives location first, then available.
    	availabilityChangedCallback.callFunctionWith(location, available);
    }
    
    public void notifyClicked()
    {
    	clickedCallback.callFunctionWith();
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> luaFunctions)
    {
        luaFunctions.add(new prepareBannerFunction());
        luaFunctions.add(new showBannerFunction());
        luaFunctions.add(new destroyBannerFunction());
        luaFunctions.add(availabilityChangedCallback);
        luaFunctions.add(clickedCallback);
    }

    /**
     * Discards the same two callbacks that addFunctions registers.
     */
    @Override
    public void discardReferences()
    {
        availabilityChangedCallback.discard();
        clickedCallback.discard();
    }
    
    private class prepareBannerFunction implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "prepareBanner";
        }

        @Override
        public int invoke(LuaState luaState)
        {
            // checkString raises a Lua error when argument 1 is missing or not a string, so the
            // network only sees a real location; returning 0 gives Lua no results.
            network.prepareBanner(luaState.checkString(1));
            return 0;
        }
    }
    
    private class showBannerFunction implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "showBanner";
        }

        @Override
        public int invoke(LuaState luaState)
        {
            // Both arguments are required: a string at index 1 and an integer at index 2. A
            // missing or wrongly typed one raises a Lua error before showBanner runs.
            network.showBanner(luaState.checkString(1), luaState.checkInteger(2));
            return 0;
        }
    }
    
    private class destroyBannerFunction implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "destroyShownBanner";
        }

        @Override
        public int invoke(LuaState luaState)
        {
            // Reads no Lua arguments; any that are passed are ignored.
            network.destroyShownBanner();
            return 0;
        }
    }
}
