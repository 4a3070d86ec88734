/*
 * Lets Lua scripts keep simple values in the current activity's private SharedPreferences. invoke
 * registers storeKey and retrieveKey under the library name given as its first argument. storeKey
 * picks the preference type from the Lua type of the value, and retrieveKey maps the stored Java
 * type back to a Lua value, or to nil when the key is absent.
 */
package plugin.tpnpersistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction {

    // Helper function to get the activity's shared preferences
    public static SharedPreferences getPreferences()
    {
        // Activity.getPreferences uses a file named after the activity class, so values are seen
        // only through the same activity class.
        return TPNEnvironment.getActivity().getPreferences(Context.MODE_PRIVATE);
    }

    @Override
    public int invoke( LuaState L ) {
        String libName = L.checkString( 1 );

        L.register(libName, new NamedJavaFunction[] {
                new storeKeyFunction(),
                new retrieveKeyFunction()
        });

        return 1;
    }

    // [Lua] myLib.storeKey(key, value)
    private class storeKeyFunction implements NamedJavaFunction {
        @Override
        public String getName() { return "storeKey"; }
        @Override
        public int invoke( LuaState L ) {
            SharedPreferences settings = getPreferences();
            SharedPreferences.Editor editor = settings.edit();

            // Dispatches on the Lua type of argument 2; the key in argument 1 must be a string, or
            // checkString raises a Lua error.
            switch (L.type(2)) {
                case STRING:
                    editor.putString(L.checkString(1), L.checkString(2));
                    break;
                case BOOLEAN:
                    editor.putBoolean(L.checkString(1), L.checkBoolean(2));
                    break;
                case NUMBER:
                    // Lua numbers are narrowed to float, so 0.1 reads back as about 0.10000000149
                    // and integers above 16777216 may change.
                    editor.putFloat(L.checkString(1), (float)L.checkNumber(2));
                    break;
                default:
                    // Other types such as nil or tables are only logged; nothing is stored, and
                    // apply below commits an empty edit.
                    Log.e("LuaLoader", "storeKeyFunction.invoke: Invalid key type", new RuntimeException("Invalid key type in LuaLoader.storeKeyFunction"));
                    break;
            }

            // apply writes to disk asynchronously, but the in-memory preferences change at once,
            // so an immediate retrieveKey sees the new value.
            editor.apply();
            return 0;
        }
    }

    // [Lua] value = myLib.retrieveKey(key)
    private class retrieveKeyFunction implements NamedJavaFunction {
        @Override
        public String getName() { return "retrieveKey"; }

        @Override
        public int invoke( LuaState L ) {
            String key = L.checkString(1);
            SharedPreferences settings = getPreferences();

            if (settings.contains(key))
            {
                // getAll returns the value with its stored Java type, which the chain below maps
                // to a Lua value; the Integer and Long branches cover entries that storeKey did
                // not write.
                Object value = settings.getAll().get(key);

                if (value instanceof String)
                    L.pushString((String)value);
                else if (value instanceof Boolean)
                    L.pushBoolean( (Boolean)value );
                else if (value instanceof Float)
                    L.pushNumber( (float)value );
                else if (value instanceof Integer)
                    L.pushNumber( (int)value );
                else if (value instanceof Long)
                    L.pushNumber( (long)value );
            }
            else
            {
                L.pushNil();
            }

            return 1;
        }
    }
}
