/*
 * Bridges Firebase Remote Config to Lua through seven module functions. `init` stores the Remote
 * Config instance in a field, and `fetch`, `activateFetched` and the three getters all use that
 * field, so `init` has to be called before them. A typical sequence is `init`, then `fetch` with a
 * callback, then `activateFetched`, then the getters. The getters share `getValueOrPushNil`, which
 * turns keys that only have a static value into nil.
 */
package plugin.firebase_remote_config;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import org.love2d.android.LuaCallback;

public class LuaLoader implements JavaFunction {
    /**
     * Null until `init` assigns it.
     */
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Takes the key from Lua argument 1; `checkString` raises a Lua error if it is not a string.
     * When the value's source is static, it pushes nil and returns null, so the caller pushes
     * nothing more. Every getter therefore leaves exactly one value on the stack and returns 1.
     */
    private FirebaseRemoteConfigValue getValueOrPushNil(LuaState L) {
        String key = L.checkString(1);
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);

        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            L.pushNil();
            value = null;
        }

        return value;
    }
    /**
     * Each anonymous `JavaFunction` forwards to the private method of the same name. The array
     * pairs each one with the name Lua uses to call it.
     */
    @Override
    @Keep
    public int invoke(LuaState L) {
        JavaFunction init = new JavaFunction() {
            @Override
            public int invoke(LuaState L) { return init(L); }
        };

        JavaFunction setDeveloperMode = new JavaFunction() {
            @Override
            public int invoke(LuaState L) { return setDeveloperMode(L); }
        };

        JavaFunction fetch = new JavaFunction() {
            @Override
            public int invoke(LuaState L) { return fetch(L); }
        };

        JavaFunction activateFetched = new JavaFunction() {
            @Override
            public int invoke(LuaState L) { return activateFetched(L); }
        };

        JavaFunction getBoolean = new JavaFunction() {
            @Override
            public int invoke(LuaState L) { return getBoolean(L); }
        };

        JavaFunction getNumber = new JavaFunction() {
            @Override
            public int invoke(LuaState L) { return getNumber(L); }
        };

        JavaFunction getString = new JavaFunction() {
            @Override
            public int invoke(LuaState L) { return getString(L); }
        };

        // Functions exposed to Lua by this plugin.
        ModuleFunction[] luaFunctions = new ModuleFunction[] {
            new ModuleFunction("init", init),
            new ModuleFunction("setDeveloperMode", setDeveloperMode),
            new ModuleFunction("fetch", fetch),
            new ModuleFunction("activateFetched", activateFetched),
            new ModuleFunction("getBoolean", getBoolean),
            new ModuleFunction("getNumber", getNumber),
            new ModuleFunction("getString", getString)
        };

        // Push our plugin module table onto the Lua stack.
        return L.pushModuleTable(luaFunctions);
    }

    /*
     * Initializes remote config and pushes onto the Lua stack whether the last fetch was throttled or succeeded.
     */
    private int init(LuaState L) {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Both throttled and successful fetches count as true; any other last-fetch status pushes
        // false.
        int lastFetchStatus = remoteConfig.getInfo().getLastFetchStatus();
        L.pushBoolean(lastFetchStatus == FirebaseRemoteConfig.LAST_FETCH_STATUS_THROTTLED 
                || lastFetchStatus == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS);

        return 1;
    }

    /**
     * Uses its own local `getInstance()` result instead of the field, so it works even before
     * `init`. It always enables developer mode and never disables it, and it ignores its Lua
     * arguments.
     */
    private int setDeveloperMode(LuaState L) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettings(
            new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build()
        );
        return 0;
    }

    private int fetch(LuaState L) {
        // Truncating the stack to one slot keeps only the callback argument, or pads it with nil
        // when none was given, so index 1 is well defined for `fromLua`.
        L.setTop(1);
        final LuaCallback fetchCallback = LuaCallback.fromLua(L, 1);
        // A cache expiration of 0 seconds requests fresh values instead of using cached ones. The
        // function returns 0 at once, and the callback later receives true or false from
        // `task.isSuccessful()`.
        remoteConfig.fetch(0).addOnCompleteListener(
            new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) { fetchCallback.invokeWith(task.isSuccessful()); }
            }
        );

        return 0;
    }

    private int activateFetched(LuaState L) {
        // Pushes the boolean from `activateFetched()`: true when fetched values were activated,
        // false when there was nothing new to activate.
        L.pushBoolean(remoteConfig.activateFetched());
        return 1;
    }

    private int getBoolean(LuaState L) {
        // For example, `getBoolean("flag")` pushes the remote value converted with `asBoolean`, or
        // nil when the key only has a static value.
        FirebaseRemoteConfigValue value = getValueOrPushNil(L);
        if (value != null)
            L.pushBoolean(value.asBoolean());

        return 1;
    }

    private int getNumber(LuaState L) {
        // A remote value of "3.5" is pushed as the Lua number 3.5 via `asDouble`.
        FirebaseRemoteConfigValue value = getValueOrPushNil(L);
        if (value != null)
            L.pushNumber(value.asDouble());

        return 1;
    }

    private int getString(LuaState L) {
        FirebaseRemoteConfigValue value = getValueOrPushNil(L);
        if (value != null)
            L.pushString(value.asString());

        return 1;
    }
}
