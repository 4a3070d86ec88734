/*
 * Holds at most one Lua function as a reference in the Lua registry, and calls it later from any
 * thread by queueing a task on the runtime task dispatcher. Lua sets the function by calling this
 * object. callFunctionWith and discard copy the reference before queueing, so each task keeps the
 * reference that was current when it was sent.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/**
 * A Lua function named registerName that the game calls with the function to call back.
 * The calls go through the runtime task dispatcher.
 */
public class CallbackFunction implements NamedJavaFunction
{
  private final String registerName;
  private Integer functionReference;

  public CallbackFunction( String registerName )
  {
    this.registerName = registerName;
  }

  @Override
  public String getName()
  {
    return registerName;
  }

  @Override
  public int invoke( LuaState L )
  {
    L.checkType( 1, LuaType.FUNCTION );
    // Releases any earlier function before the new one is referenced, so a second registration
    // replaces the first rather than keeping both.
    discard();
    L.pushValue( 1 );
    functionReference = L.ref( LuaState.REGISTRYINDEX );
    return 0;
  }

  public void callFunctionWith( final Object... args )
  {
    // Nothing is queued until Lua has registered a function, and each argument reaches Lua as a
    // Java object.
    final Integer reference = functionReference;
    if ( reference == null )
      return;

    TPNEnvironment.getRuntimeTaskDispatcher().send( new TPNRuntimeTask()
    {
      @Override
      public void executeUsing( TPNRuntime runtime )
      {
        LuaState L = runtime.getLuaState();
        L.rawGet( LuaState.REGISTRYINDEX, reference );
        for ( Object arg : args )
          L.pushJavaObject( arg );
        L.call( args.length, 0 );
      }
    } );
  }

  public void discard()
  {
    final Integer reference = functionReference;
    functionReference = null;
    if ( reference == null )
      return;

    // released after the calls already queued with it
    TPNEnvironment.getRuntimeTaskDispatcher().send( new TPNRuntimeTask()
    {
      @Override
      public void executeUsing( TPNRuntime runtime )
      {
        runtime.getLuaState().unref( LuaState.REGISTRYINDEX, reference );
      }
    } );
  }
}
