/*
 * Turns a DraderexIAP into the Lua functions of a purchase module. init is passed through
 * unchanged. Each other function reads its arguments from the Lua stack, calls the matching
 * DraderexIAP method and returns no values to Lua. Results reach the game later, through the
 * loadProducts callback or the plugin's listener, never as return values.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.ModuleFunction;

import org.love2d.android.LuaCallback;

/**
 * The module functions of an in-app purchase plugin: its own init, and one for each DraderexIAP
 * method, reading the arguments from Lua.
 */
public class DraderexIAPLuaWrapper
{
  private final DraderexIAP iap;

  public DraderexIAPLuaWrapper( DraderexIAP iap )
  {
    this.iap = iap;
  }

  public ModuleFunction[] createModuleFunctions( JavaFunction init )
  {
    return new ModuleFunction[] {
        new ModuleFunction( "init", init ),
        // loadProducts( { productId, ... }, listener )
        new ModuleFunction( "loadProducts", new JavaFunction()
        {
          @Override
          public int invoke( LuaState L )
          {
            // The listener is checked first, so a call without a function at index 2 fails in Lua
            // before any product is read or the store is asked.
            L.checkType( 2, LuaType.FUNCTION );
            iap.loadProducts( L.checkArray( 1, String.class ), LuaCallback.fromLua( L, 2 ) );
            return 0;
          }
        } ),
        new ModuleFunction( "purchase", new JavaFunction()
        {
          @Override
          public int invoke( LuaState L )
          {
            iap.purchase( L.checkString( 1 ) );
            return 0;
          }
        } ),
        new ModuleFunction( "purchaseSubscription", new JavaFunction()
        {
          @Override
          public int invoke( LuaState L )
          {
            iap.purchaseSubscription( L.checkString( 1 ) );
            return 0;
          }
        } ),
        new ModuleFunction( "consumePurchase", new JavaFunction()
        {
          @Override
          public int invoke( LuaState L )
          {
            iap.consumePurchase( L.checkString( 1 ) );
            return 0;
          }
        } ),
        new ModuleFunction( "restore", new JavaFunction()
        {
          @Override
          public int invoke( LuaState L )
          {
            iap.restore();
            return 0;
          }
        } ),
        // finishTransaction( transaction ), the table that the listener was given
        new ModuleFunction( "finishTransaction", new JavaFunction()
        {
          @Override
          public int invoke( LuaState L )
          {
            // The Lua table at index 1 becomes a map with string keys and untyped values, so the
            // fields of a transaction table arrive as plain Java objects.
            iap.finishTransaction( L.checkStringKeysMap( 1, Object.class ) );
            return 0;
          }
        } )
    };
  }
}
