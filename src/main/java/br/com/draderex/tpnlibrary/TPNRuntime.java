package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * The game's Lua runtime, as a TPNRuntimeTask sees it.
 */
public interface TPNRuntime
{
  LuaState getLuaState();
}
