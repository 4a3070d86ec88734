/*
 * Registers a Lua module whose single function, setRuntimeEventDispatcher, takes a Lua function
 * and hands it, wrapped as a LuaCallback, to TPNEnvironment as the runtime event dispatcher.
 */
package torrerio;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.ModuleFunction;

import org.love2d.android.LuaCallback;

public class LuaLoader implements JavaFunction {

    public int invoke(final LuaState lua) {
        return lua.pushModuleTable(new ModuleFunction[] {
            new ModuleFunction("setRuntimeEventDispatcher", new JavaFunction() {
                public int invoke(LuaState lua) {
                    return setRuntimeEventDispatcher(lua);
                }
            })
        });
    }

    private int setRuntimeEventDispatcher(LuaState lua) {
        // Argument 1 must be a function before it is wrapped; otherwise the call fails here.
        lua.checkType(1, LuaType.FUNCTION);
        LuaCallback callback = LuaCallback.fromLua(lua, 1);
        TPNEnvironment.changeRuntimeEventDispatcher(callback);
        // Zero means nothing is returned to the Lua caller.
        return 0;
    }
}
