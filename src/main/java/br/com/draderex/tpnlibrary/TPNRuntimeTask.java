package br.com.draderex.tpnlibrary;

/**
 * Work that must run on the game's Lua runtime.
 */
public interface TPNRuntimeTask
{
  /**
   * Called with the runtime whose Lua state the task may use.
   */
  void executeUsing( TPNRuntime runtime );
}
