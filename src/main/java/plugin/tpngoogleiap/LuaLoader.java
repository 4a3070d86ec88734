package plugin.tpngoogleiap;

import br.com.draderex.tpnlibrary.DraderexIAPLuaWrapper;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.love2d.android.LuaCallback;

/**
 * This plugin provides in-app purchase capabilities
 * through the BillingProcessor from Anjlab.
 */

public class LuaLoader implements JavaFunction
{
    private GoogleIAP iap;
    private DraderexIAPLuaWrapper wrapper;
    
    /**
     * Default constructor for the plugin.
     */
    
    public LuaLoader()
    {
        this.iap = new GoogleIAP();
        this.wrapper = new DraderexIAPLuaWrapper(this.iap);
    }
    
    /**
     * Pushes the module table when the plugin is required from Lua.
     * @param L Reference to the Lua state.
     * @return Returns the number of values to be returned by the <code>require()</code> function in Lua.
     */
    
    @Override
    public int invoke(LuaState L)
    {
        return L.pushModuleTable(wrapper.createModuleFunctions(new JavaFunction() {
            @Override
            public int invoke(LuaState L) { return init(L); }
        }));
    }
    
    /**
     * Initialize the plugin.
     * <p>
     * Library.init(
     *      Callback listener,
     *      String publicKey
     * )
     */
    
    private int init(LuaState L)
    {
        iap.init(LuaCallback.fromLua(L, 1), L.checkString(2));
        return 0;
    }
}
