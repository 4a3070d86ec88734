/*
 * Exposes a TPNMoreGamesNetwork to Lua with two commands that take no arguments, showMoreGames and
 * enableMoreGamesCache. It also exposes two callbacks, which the network fires through
 * notifyMoreGamesClosed and notifyMoreGamesFailed. Closing and failing use separate callbacks
 * here, unlike the ad bridges, which fold failure into their closed callback. addFunctions
 * registers both callbacks next to the commands, and discardReferences releases them.
 */
package br.com.draderex.tpnads;

import br.com.draderex.tpnlibrary.CallbackFunction;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

@Deprecated
public final class MoreGamesWrapper implements WrapperBase
{
    /**
     * Each callback is a single shared instance, used by addFunctions, its notify method and
     * discardReferences.
     */
    private CallbackFunction closedCallback = new CallbackFunction("registerMoreGamesClosedCallback");
    private CallbackFunction failCallback = new CallbackFunction("registerMoreGamesFailCallback");

    private TPNMoreGamesNetwork network;

    public MoreGamesWrapper(TPNMoreGamesNetwork network)
    {
        this.network = network;
    }

    public void notifyMoreGamesClosed()
    {
        // Neither notify method sends arguments, so Lua learns which event happened only from
        // which callback runs.
        closedCallback.callFunctionWith();
    }

    public void notifyMoreGamesFailed()
    {
        failCallback.callFunctionWith();
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> luaFunctions)
    {
        luaFunctions.add(new showMoreGamesFunction());
        luaFunctions.add(new enableMoreGamesCacheFunction());
        luaFunctions.add(closedCallback);
        luaFunctions.add(failCallback);
    }

    @Override
    public void discardReferences()
    {
        closedCallback.discard();
        failCallback.discard();
    }

    private class showMoreGamesFunction implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "showMoreGames";
        }

        @Override
        public int invoke(LuaState luaState)
        {
            // Ignores any Lua arguments and returns 0, so nothing is pushed back.
            network.showMoreGames();
            return 0;
        }
    }

    private class enableMoreGamesCacheFunction implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "enableMoreGamesCache";
        }

        @Override
        public int invoke(LuaState luaState)
        {
            // Forwards directly to the network, with no arguments and no result for Lua.
            network.enableMoreGamesCache();
            return 0;
        }
    }
}
