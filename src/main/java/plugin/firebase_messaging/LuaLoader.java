/*
 * Exposes a Lua module with a single `init` function that starts `RegistrationIntentService` once
 * Google Play services are confirmed available. `invoke` builds the module table, and the `init`
 * wrapper routes Lua calls to the private methods. Both the availability check and the service
 * start use the application context of the activity held by `TPNEnvironment`.
 */
package plugin.firebase_messaging;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

public class LuaLoader implements JavaFunction {
    /**
     * When Play services are unavailable, nothing is started and no error reaches Lua.
     */
    private void startRegistrationIntentService() {
        if (checkPlayServices()) {
            Context context = TPNEnvironment.getActivity().getApplicationContext();
            Intent registrationIntent = new Intent(context, RegistrationIntentService.class);
            context.startService(registrationIntent);
        }
    }
    /**
     * Any status other than `SUCCESS`, such as missing or out-of-date services, yields false.
     */
    private boolean checkPlayServices() {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(TPNEnvironment.getActivity().getApplicationContext());
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * Runs when Lua loads the module and returns the count that `pushModuleTable` reports for the
     * pushed table.
     */
    @Override
    @Keep
    public int invoke( LuaState L ) {
        JavaFunction init = new JavaFunction() {
            @Override
            public int invoke(LuaState L) { return init(L); }
        };

        // Functions exposed to Lua by this plugin.
        ModuleFunction[] luaFunctions = new ModuleFunction[]
            { new ModuleFunction("init", init) };

        // Push our plugin module table onto the Lua stack.
        return L.pushModuleTable(luaFunctions);
    }

    /**
     * Returns 0, so the Lua caller receives no values.
     */
    private int init(LuaState L) {
        startRegistrationIntentService();

        return 0;
    }
}
