package br.com.draderex.tpnlibrary;

/**
 * Queues tasks from any thread to run on the game's Lua runtime.
 */
public interface TPNRuntimeTaskDispatcher
{
  /**
   * CallbackFunction relies on tasks running in the order they are sent.
   */
  void send( TPNRuntimeTask task );
}
