/* Stand-in for JNLua's JavaFunction (the LÖVE engine's fork): a Java function that Lua can call. */
package com.naef.jnlua;

public interface JavaFunction {
    /** Called with the function's arguments at indices 1..n; returns how many values on top are its results. */
    int invoke(LuaState luaState);
}
