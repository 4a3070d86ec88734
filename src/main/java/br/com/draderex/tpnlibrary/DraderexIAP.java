package br.com.draderex.tpnlibrary;

import java.util.ArrayList;
import java.util.Map;

import org.love2d.android.Callback;

/**
 * An in-app purchase store as the game sees it (see DraderexIAPLuaWrapper). Transactions reach the
 * listener that the plugin's init was given.
 */
public interface DraderexIAP
{
  void loadProducts( ArrayList<String> productList, Callback callback );

  void purchase( String productIdentifier );

  void purchaseSubscription( String productIdentifier );

  void consumePurchase( String productIdentifier );

  void restore();

  void finishTransaction( Map message );
}
