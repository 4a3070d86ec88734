/*
 * Creates the default Firebase app plus the named devAuthServer and prodAuthServer apps from the
 * same resource options. It returns early if any app already exists, because FirebaseApp throws
 * when a name is initialized twice.
 */
package br.com.draderex.tpnlibrary;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

/**
 * Sets up the Firebase apps: the default one and the authentication servers.
 */
public final class TPFirebase
{
  private TPFirebase()
  {
  }

  public static void initialized( Context context )
  {
    if ( !FirebaseApp.getApps( context ).isEmpty() )
      return;

    FirebaseApp.initializeApp( context );
    FirebaseOptions options = FirebaseOptions.fromResource( context );
    FirebaseApp.initializeApp( context, options, "devAuthServer" );
    FirebaseApp.initializeApp( context, options, "prodAuthServer" );
  }
}
