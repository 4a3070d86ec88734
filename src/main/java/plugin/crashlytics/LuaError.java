/*
 * Presents a Lua error as a Java Throwable: the constructor turns each Lua stack level into a
 * StackTraceElement under class name "Lua", and the overridden accessors return the message and
 * that converted stack.
 */
package plugin.crashlytics;

import android.support.annotation.NonNull;

class LuaError extends Throwable
{
	private String message;
	private StackTraceElement[] stackTrace;

	public LuaError(String message, LuaStackTraceElement[] luaStack)
	{
		this.message = message;
		// Converted once here; getStackTrace hands back this same array.
		this.stackTrace = generateJavaStackTrace(luaStack);
	}

	private StackTraceElement[] generateJavaStackTrace(LuaStackTraceElement[] luaStack)
	{
		// An empty luaStack gives an empty trace.
		int numStackLevels = luaStack.length;
		StackTraceElement[] javaStack = new StackTraceElement[numStackLevels];
		for (int i = 0; i < numStackLevels; i++) {
			LuaStackTraceElement luaStackLevel = luaStack[i];
			if (luaStackLevel != null) {
				// The Lua location fills the method-name slot.
				javaStack[i] = new StackTraceElement("Lua", luaStackLevel.location, luaStackLevel.file,
						luaStackLevel.line);
			}
			else {
				// Null levels get a placeholder so each index still matches luaStack.
				javaStack[i] = new StackTraceElement("Unknown", "", "", 0);
			}
		}
		return javaStack;
	}

	@Override
	public String getMessage()
	{
		return this.message;
	}

	@Override
	public String getLocalizedMessage()
	{
		return this.message;
	}

	@Override
	public StackTraceElement[] getStackTrace()
	{
		return this.stackTrace;
	}

	public static class LuaStackTraceElement
	{
		private String location;
		private String file;
		private int line;

		public LuaStackTraceElement(@NonNull String location, @NonNull String file, int line)
		{
			this.location = location;
			this.file = file;
			this.line = line;
		}
	}
}
