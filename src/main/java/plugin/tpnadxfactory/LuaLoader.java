/*
 * Registers a Lua library, named by the loader's first argument, whose one function "new" builds
 * an id from a counter kept per loader, pushes the id and passes the Lua state to a fresh TPNAdX.
 */
package plugin.tpnadxfactory;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction {

    private int currentId;


    public LuaLoader() { currentId = 0; }

    @Override
    public int invoke(LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new newFunction()
        };

        String libName = L.checkString(1);
        L.register(libName, luaFunctions);

        return 1;
    }

    private class newFunction implements NamedJavaFunction {


        @Override
        public int invoke(LuaState luaState) {
            // Ids come from the counter shared by every "new" call on this loader, so the first is
            // TPNAdX-0 and the next TPNAdX-1.
            String ctrId = "TPNAdX-"+currentId;
            currentId++;
            TPNAdX ctrWrapper = new TPNAdX();
            // The id is pushed first, so it is already on the stack when TPNAdX.invoke receives
            // the state.
            luaState.pushString(ctrId);
            ctrWrapper.invoke(luaState);
            return 1;
        }

        @Override
        public String getName() {
            return "new";
        }
    }
}
