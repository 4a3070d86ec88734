/* Stand-in for JNLua's NamedJavaFunction (the LÖVE engine's fork). */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
