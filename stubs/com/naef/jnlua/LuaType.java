/* Stand-in for JNLua's LuaType (the LÖVE engine's fork). */
package com.naef.jnlua;

public enum LuaType {
    NONE, NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
