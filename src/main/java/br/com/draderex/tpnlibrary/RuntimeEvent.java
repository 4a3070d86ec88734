package br.com.draderex.tpnlibrary;

import java.util.HashMap;

/**
 * An event for the game: reaches Lua as a table with its name and fields.
 */
public class RuntimeEvent extends HashMap<String, Object>
{
  public RuntimeEvent( String name )
  {
    put( "name", name );
  }
}
