/*
 * Bridges a TPNInterstitialNetwork and Lua. It offers commands to show, cache and query an
 * interstitial, each taking an optional location, and five callbacks that the network fires
 * through the notify methods. Deprecated notify overloads funnel into notifyLoaded, notifyClosed
 * or notifyAvailabilityChanged, turning older argument shapes into current ones. A null location
 * is used whenever no location is given, both for Lua arguments and for callback arguments. A
 * click sets a persisted flag before the click callback runs, and discardReferences releases the
 * five callbacks that addFunctions registers.
 */
package br.com.draderex.tpnads;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnpersistence.LuaLoader;

public final class InterstitialWrapper implements WrapperBase
{
    /**
     * Shared callback instances: registered in addFunctions, fired by the notify methods and
     * released in discardReferences.
     */
    private CallbackFunction loadedCallback = new CallbackFunction("registerInterstitialLoadedCallback");
    private CallbackFunction closedCallback = new CallbackFunction("registerInterstitialClosedCallback");
    private CallbackFunction invalidatedCallback = new CallbackFunction("registerInterstitialInvalidatedCallback");
    private CallbackFunction clickedCallback = new CallbackFunction("registerInterstitialClickedCallback");
    private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerInterstitialAvailabilityChanged");

    private TPNInterstitialNetwork network;

    public InterstitialWrapper(TPNInterstitialNetwork network)
    {
        this.network = network;
    }

    @Deprecated
    public void notifyLoaded(String location, boolean available)
    {
        // The callback receives available first, then location, the reverse of this method's
        // parameter order.
        loadedCallback.callFunctionWith(available, location);
    }

    @Deprecated
    public void notifyInterstitialLoaded(boolean available, String location)
    {
        // Forwards the location only on success. (true, "menu") yields callback arguments (true,
        // "menu"), while (false, "menu") yields (false, null).
        notifyLoaded(available ? location : null, available);
    }

    @Deprecated
    public void notifyInterstitialLoaded(boolean available)
    {
        // Gives no location, so the callback receives (available, null).
        notifyLoaded(null, available);
    }

    public void notifyClosed(String location)
    {
        // The closed callback receives only the location, which may be null.
        closedCallback.callFunctionWith(location);
    }

    @Deprecated
    public void notifyInterstitialClosed()
    {
        notifyClosed(null);
    }

    public void notifyClicked()
    {
    	// Records impressionClicked = true in the persistence plugin's preferences; apply() writes
    	// asynchronously, so the callback runs at once.
    	LuaLoader.getPreferences().edit().putBoolean("impressionClicked", true).apply();
    	clickedCallback.callFunctionWith();
    }

    /**
     * @deprecated Use instead {@link #notifyAvailabilityChanged} with availability argument set to false
     * when the ad cannot be shown anymore.
     */
    @Deprecated
    public void notifyInterstitialInvalidated(String location)
    {
        // Reports invalidation as an availability change to false on availabilityChangedCallback;
        // invalidatedCallback is not fired on this path.
        notifyAvailabilityChanged(location, false);
    }

    /** @deprecated @see InterstitialWrapper#notifyInterstitialInvalidated(String) */
    @Deprecated
    public void notifyInterstitialInvalidated()
    {
        // Passes a null location, so the availability callback receives (null, false).
        notifyInterstitialInvalidated(null);
    }

    public void notifyAvailabilityChanged(String location, boolean available)
    {
        // Callback arguments are (location, available), and location may be null.
        availabilityChangedCallback.callFunctionWith(location, available);
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> luaFunctions)
    {
        luaFunctions.add(new showInterstitialFunction());
        luaFunctions.add(new cacheInterstitialFunction());
        luaFunctions.add(new hasInterstitialReadyFunction());
        luaFunctions.add(loadedCallback);
        luaFunctions.add(closedCallback);
        luaFunctions.add(clickedCallback);
        luaFunctions.add(invalidatedCallback);
        luaFunctions.add(availabilityChangedCallback);
    }

    @Override
    public void discardReferences()
    {
        loadedCallback.discard();
        closedCallback.discard();
        clickedCallback.discard();
        invalidatedCallback.discard();
        availabilityChangedCallback.discard();
    }

    private class hasInterstitialReadyFunction implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "hasInterstitialReady";
        }

        @Override
        public int invoke(LuaState luaState)
        {
            // isNone is true only when no first argument was passed, and that case becomes a null
            // location. A present argument that is not a string still fails checkString with a Lua
            // error. For example, hasInterstitialReady() queries with null, while
            // hasInterstitialReady("menu") queries with "menu".
            String location = luaState.isNone(1) ? null : luaState.checkString(1);
            // Returns 1 because exactly one boolean is pushed for Lua.
            luaState.pushBoolean(network.hasInterstitialReady(location));
            return 1;
        }
    }

    private class showInterstitialFunction implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "showInterstitial";
        }

        @Override
        public int invoke(LuaState luaState)
        {
            // Handles the optional location the same way as the readiness query: an omitted
            // argument gives null.
            String location = luaState.isNone(1) ? null : luaState.checkString(1);
            network.showInterstitial(location);
            return 0;
        }
    }

    private class cacheInterstitialFunction implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "cacheInterstitial";
        }

        @Override
        public int invoke(LuaState luaState)
        {
            // Omitting the location caches with null; 0 means nothing is returned to Lua.
            String location = luaState.isNone(1) ? null : luaState.checkString(1);
            network.cacheInterstitial(location);
            return 0;
        }
    }
}
