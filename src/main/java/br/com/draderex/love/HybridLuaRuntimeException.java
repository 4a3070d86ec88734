package br.com.draderex.love;

import com.naef.jnlua.LuaRuntimeException;

/**
 * A Lua error that a native task ran into, wrapped so Crashlytics reports it with the Lua message.
 */
public class HybridLuaRuntimeException extends RuntimeException
{
  public HybridLuaRuntimeException( LuaRuntimeException cause )
  {
    super( cause.getMessage(), cause );
  }
}
