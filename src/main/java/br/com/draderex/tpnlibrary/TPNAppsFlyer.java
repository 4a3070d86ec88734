/*
 * Exposes a Lua module named "TPNAppTracker" with two functions, init and logPurchase, that pass
 * data to AppsFlyer tracking. Each function reads its arguments from the Lua stack and returns
 * nothing to Lua. If an argument is missing or has the wrong type, the call silently does nothing.
 * Both functions use the Corona application context.
 */
package br.com.draderex.tpnlibrary;

import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.appsflyer.AppsFlyerLib;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class TPNAppsFlyer implements TPNLuaModule {
    private void startSession(String devKey) {
        AppsFlyerLib.setAppsFlyerKey(devKey);
        AppsFlyerLib.sendTracking(CoronaEnvironment.getApplicationContext());
    }

    @Override
    public void registerModule(String name, LuaState lua) {
        NamedJavaFunction functions[] = {new InitFunction(), new LogPurchaseFunction()};
        lua.register(name, functions);
        // lua.register leaves the module table on the stack, so this pop keeps the Lua stack
        // balanced.
        lua.pop(1);
    }

    @Override
    public String getModuleName() {
        return "TPNAppTracker";
    }

    private class InitFunction implements NamedJavaFunction {

        @Override
        public int invoke(LuaState lua) {
            // A non-string first argument makes init a no-op. There is no error raised in Lua.
            if(lua.isString(1)) {
                String key = lua.checkString(1);
                startSession(key);
            }
            return 0;
        }

        @Override
        public String getName() {
            return "init";
        }
    }

    private class LogPurchaseFunction implements NamedJavaFunction {

        @Override
        public int invoke(LuaState lua) {
            String id = null, currency = null, priceStr = null;
            if(lua.isString(1)) {
                id = lua.checkString(1);
            }
            if(lua.isNumber(2)) {
                // The Lua number arrives as a double, so 0.99 becomes "0.99" and 1 becomes "1.0".
                priceStr = String.valueOf(lua.checkNumber(2));
            }
            if(lua.isString(3)) {
                currency = lua.checkString(3);
            }
            // All three arguments are needed before anything is logged or sent.
            if(id != null && currency != null && priceStr != null) {
                Log.i("TPNAppsflyer", "Logging purchse hit");
                Log.i("TPNAppsflyer", "id: " + id);
                Log.i("TPNAppsflyer", "price: " + priceStr);
                Log.i("TPNAppsflyer", "Currency: " + currency);
                AppsFlyerLib.setCurrencyCode(currency);
                // The event name is the product id with a prefix, so id "gems" gives "inapp:gems".
                AppsFlyerLib.sendTrackingWithEvent(CoronaEnvironment.getApplicationContext(), "inapp:" + id, priceStr);
            }
            return 0;
        }

        @Override
        public String getName() {
            return "logPurchase";
        }
    }
}
