/*
 * A wrapper adds its named Lua functions to a list and discards references.
 */
package br.com.draderex.tpnads;

import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

public interface WrapperBase {
    void addFunctions(ArrayList<NamedJavaFunction> luaFunctions);

    void discardReferences();
}
