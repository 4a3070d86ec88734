/*
 * Exposes an ad network to Lua as a module. When Lua calls this object, it registers a module
 * built by getLuaMethods, which holds four base functions plus those added by each wrapper from
 * the subclass's addWrappers. The Lua init function registers this object for activity lifecycle
 * events and hands its table, as a Bundle, to the subclass init. The notify methods fire the
 * callbacks that Lua stored. onDestroy releases them and the wrappers, so getLuaMethods must run
 * before destroy because it creates wrappers.
 */
package br.com.draderex.tpnads;

import android.content.Intent;
import android.os.Bundle;

import br.com.draderex.tpnlibrary.CallbackFunction;
import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import org.love2d.android.LuaCallback;

public abstract class TPNAdNetwork implements JavaFunction, TPNActivityListener {
    /**
     * Also added to the Lua module by getLuaMethods. notifyBlockInterface calls through it and
     * discardReferences releases it.
     */
    private CallbackFunction blockInterfaceCallback = new CallbackFunction("registerBlockInterface");
    /**
     * Stays null until Lua calls registerVideoCallbacks, so the notify methods check for null
     * first.
     */
    private LuaCallback videoStartedCallback;
    private LuaCallback videoEndedCallback;

    /**
     * Rebuilt on each getLuaMethods call. Subclasses fill it in addWrappers.
     */
    protected ArrayList<WrapperBase> wrappers;

    @Override
    public void onCreate() {
        /* Nothing to do */
    }

    @Override
    public void onStart() {
        /* Nothing to do */
    }

    @Override
    public void onResume() {
        /* Nothing to do */
    }

    @Override
    public void onPause() {
        /* Nothing to do */
    }

    @Override
    public void onStop() {
        /* Nothing to do */
    }

    @Override
    public void onDestroy() {
        discardReferences();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /* Nothing to do */
    }

    /**
     * Receives the Lua init table as a Bundle, after lifecycle listeners are registered.
     */
    protected abstract void init(Bundle parameters);

    protected void backKeyPressed() {
        /* Nothing to do */
    }

    protected void notifyBlockInterface() {
        blockInterfaceCallback.callFunctionWith();
    }

    protected void notifyVideoStarted() {
        if (videoStartedCallback != null) {
            videoStartedCallback.invokeWith();
        }
    }

    protected void notifyVideoEnded() {
        if (videoEndedCallback != null) {
            videoEndedCallback.invokeWith();
        }
    }

    protected void discardReferences() {
        blockInterfaceCallback.discard();
        videoStartedCallback = null;
        videoEndedCallback = null;
        for (WrapperBase wrapper : wrappers) {
            wrapper.discardReferences();
        }
    }

    // Registers this network's functions as a Lua module under the given name
    @Override
    public int invoke(LuaState luaState) {
        // Argument 1 must be a string, used as the module name.
        String name = luaState.checkString(1);
        ArrayList<NamedJavaFunction> functions = getLuaMethods();
        luaState.register(name, functions.toArray(new NamedJavaFunction[functions.size()]));

        // Reports one result to Lua: the value left on top of the stack after register.
        return 1;
    }

    protected ArrayList<NamedJavaFunction> getLuaMethods() {
        ArrayList<NamedJavaFunction> functions = new ArrayList<>();

        functions.add(new initFunction());
        functions.add(blockInterfaceCallback);
        functions.add(new registerVideoCallbacksFunction());
        functions.add(new backKeyPressedFunction());

        // Starting from a new list keeps a repeated registration from adding the same wrappers
        // twice.
        wrappers = new ArrayList<>();
        addWrappers();

        for (WrapperBase wrapper : wrappers) {
            wrapper.addFunctions(functions);
        }

        return functions;
    }

    protected abstract void addWrappers();

    private class initFunction implements NamedJavaFunction {
        @Override
        public int invoke(LuaState luaState) {
            // A non-table argument raises a Lua error before the Bundle conversion runs.
            luaState.checkType(1, LuaType.TABLE);
            Bundle parameters = luaState.checkBundle(1);

            // Registering first lets lifecycle events, including onDestroy, reach this network
            // once Lua has initialised it.
            TPNEnvironment.registerActivityListeners(TPNAdNetwork.this);
            init(parameters);

            return 0;
        }

        @Override
        public String getName() {
            return "init";
        }
    }

    private class registerVideoCallbacksFunction implements NamedJavaFunction {
        @Override
        public int invoke(LuaState luaState) {
            // Cuts off extra arguments and pads missing ones with nil, so a call with one function
            // fails at the check on argument 2.
            luaState.setTop(2);
            luaState.checkType(1, LuaType.FUNCTION);
            luaState.checkType(2, LuaType.FUNCTION);
            videoStartedCallback = LuaCallback.fromLua(luaState, 1);
            videoEndedCallback = LuaCallback.fromLua(luaState, 2);

            return 0;
        }

        @Override
        public String getName() {
            return "registerVideoCallbacks";
        }
    }

    private class backKeyPressedFunction implements NamedJavaFunction {
        @Override
        public int invoke(LuaState luaState) {
            backKeyPressed();

            return 0;
        }

        @Override
        public String getName() {
            return "backKeyPressed";
        }
    }
}
