package plugin.crashlytics;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.ModuleFunction;

/**
 * Entry point that hands Lua a module table; every bound function returns 0, meaning no values go
 * back to Lua.
 */
public class LuaLoader implements JavaFunction
{
	@Override
	public int invoke(LuaState L)
	{

		// Register this plugin into Lua with the following functions.
		ModuleFunction[] luaFunctions = new ModuleFunction[]{new ModuleFunction("log", new JavaFunction()
		{
			@Override
			public int invoke(LuaState L)
			{
				return LuaLoader.this.log(L);
			}
		}), new ModuleFunction("setString", new JavaFunction()
		{
			@Override
			public int invoke(LuaState L)
			{
				return LuaLoader.this.setString(L);
			}
		}), new ModuleFunction("setBool", new JavaFunction()
		{
			@Override
			public int invoke(LuaState L)
			{
				return LuaLoader.this.setBool(L);
			}
		}), new ModuleFunction("setFloat", new JavaFunction()
		{
			@Override
			public int invoke(LuaState L)
			{
				return LuaLoader.this.setFloat(L);
			}
		}), new ModuleFunction("setInt", new JavaFunction()
		{
			@Override
			public int invoke(LuaState L)
			{
				return LuaLoader.this.setInt(L);
			}
		}), new ModuleFunction("setUserIdentifier", new JavaFunction()
		{
			@Override
			public int invoke(LuaState L)
			{
				return LuaLoader.this.setUserIdentifier(L);
			}
		}), new ModuleFunction("setUserName", new JavaFunction()
		{
			@Override
			public int invoke(LuaState L)
			{
				return LuaLoader.this.setUserName(L);
			}
		}), new ModuleFunction("setUserEmail", new JavaFunction()
		{
			@Override
			public int invoke(LuaState L)
			{
				return LuaLoader.this.setUserEmail(L);
			}
		}), new ModuleFunction("logLuaException", new JavaFunction()
		{
			@Override
			public int invoke(LuaState L)
			{
				return LuaLoader.this.logLuaException(L);
			}
		}), new ModuleFunction("crash", new JavaFunction()
		{
			@Override
			public int invoke(LuaState L)
			{
				return LuaLoader.this.crash(L);
			}
		}), new ModuleFunction("crashWithException", new JavaFunction()
		{
			@Override
			public int invoke(LuaState L)
			{
				return LuaLoader.this.crashWithException(L);
			}
		})};

		// Push the module table holding these functions.
		return L.pushModuleTable(luaFunctions);
	}

	/**
	 * Checks the Lua call stack at the given stack index and builds it into a LuaStackTraceElement array.
	 *
	 * @param L     Lua state.
	 * @param index Stack index on where the Lua call stack has been pushed onto.
	 * @return The Lua call stack, with null for stack levels that could not be read.
	 */
	private LuaError.LuaStackTraceElement[] checkLuaCallStack(LuaState L, int index)
	{
		LuaError.LuaStackTraceElement[] luaStack;

		// Fetch the Lua call stack from the stack.
		L.checkType(index, LuaType.TABLE);

		// Allocate a LuaStackTraceElement array for storing the Lua call stack.
		index = L.normalizeIndex(index);
		// The index was made absolute above because every push below shifts relative indexes, so a
		// negative index would stop pointing at the call stack table. The array length is the
		// table's border size, and entries are read from 1 to that size.
		int numStackLevels = L.tableSize(index);
		luaStack = new LuaError.LuaStackTraceElement[numStackLevels];

		// Iterate through the Lua stack levels.
		for (int i = 0; i < numStackLevels; i++) {
			// Push the stack level/table onto the top of the Lua stack.
			L.rawGet(index, i + 1);
			if (L.type(-1) == LuaType.TABLE) {
				L.getField(-1, "location");
				// One value is already pushed, so -2 is still the level table; the three fields
				// end up with location at -3, file at -2 and line at -1.
				L.getField(-2, "file");
				L.getField(-3, "line");
				try {
					String location = L.checkString(-3);
					String file = L.checkString(-2);
					int line = L.checkInteger(-1);
					luaStack[i] = new LuaError.LuaStackTraceElement(location, file, line);
				} catch (LuaRuntimeException ex) {
					// A level with a missing or mistyped field is stored as null rather than
					// failing the whole report, so callers must accept null entries.
					luaStack[i] = null;
				} finally {
					// Runs even when a check fails, so the three fields are always removed before
					// the level table is popped below.
					L.pop(3);
				}
			}
			else {
				luaStack[i] = null;
			}

			// Pop the stack level/table from the top of the Lua stack.
			L.pop(1);
		}
		return luaStack;
	}

	private int log(LuaState L)
	{
		String message;

		// Fetch the logged message from the Lua stack.
		message = L.checkString(1);

		Crashlytics.log(Log.DEBUG, "TPLove", message);
		return 0;
	}

	private int setString(LuaState L)
	{
		String key, value;

		// Fetch a key/value string pair from the Lua stack.
		key = L.checkString(1);
		value = L.checkString(2);

		Crashlytics.setString(key, value);
		return 0;
	}

	private int setBool(LuaState L)
	{
		String key;
		boolean value;

		// Fetch a key/value boolean pair from the Lua stack.
		key = L.checkString(1);
		value = L.checkBoolean(2);

		Crashlytics.setBool(key, value);
		return 0;
	}

	private int setFloat(LuaState L)
	{
		String key;
		float value;

		// Fetch a key/value float pair from the Lua stack.
		key = L.checkString(1);
		// Lua numbers are doubles and narrowing loses precision; for example 16777217 becomes
		// 16777216.0f.
		value = (float)L.checkNumber(2);

		Crashlytics.setFloat(key, value);
		return 0;
	}

	private int setInt(LuaState L)
	{
		String key;
		int value;

		// Fetch a key/value integer pair from the Lua stack.
		key = L.checkString(1);
		value = L.checkInteger(2);

		Crashlytics.setInt(key, value);
		return 0;
	}

	private int setUserIdentifier(LuaState L)
	{
		String identifier;

		// Fetch a user identifier string from the Lua stack.
		identifier = L.checkString(1);

		Crashlytics.setUserIdentifier(identifier);
		return 0;
	}

	private int setUserName(LuaState L)
	{
		String name;

		// Fetch a user name string from the Lua stack.
		name = L.checkString(1);

		Crashlytics.setUserName(name);
		return 0;
	}

	private int setUserEmail(LuaState L)
	{
		String email;

		// Fetch a user email string from the Lua stack.
		email = L.checkString(1);

		Crashlytics.setUserEmail(email);
		return 0;
	}

	private int logLuaException(LuaState L)
	{
		String message;
		LuaError.LuaStackTraceElement[] luaStack;
		LuaError luaError;

		// Fetch a message and Lua call stack from the Lua stack.
		message = L.checkString(1);
		// Argument 2 must be a table; any other type raises a Lua error before anything is
		// reported.
		luaStack = checkLuaCallStack(L, 2);

		// Report the Lua error to Crashlytics.
		luaError = new LuaError(message, luaStack);
		Crashlytics.logException(luaError);
		return 0;
	}

	private int crash(LuaState L)
	{
		// Force a test crash through Crashlytics.
		Crashlytics.getInstance().crash();
		return 0;
	}

	/**
	 * Never returns; the exception propagates to the Lua caller.
	 */
	private int crashWithException(LuaState L)
	{
		// Force a test crash by throwing an exception back to the caller.
		throw new RuntimeException(
				"TPNCrashlytics : forced test crash with uncaught exception.");
	}
}
