package br.com.draderex.tpnlibrary;

import android.content.Intent;

/**
 * Hears the lifecycle of the game's activity (see TPNEnvironment.registerActivityListeners).
 */
public interface TPNActivityListener
{
  void onCreate();

  void onStart();

  void onPause();

  void onResume();

  void onStop();

  void onDestroy();

  void onActivityResult( int requestCode, int resultCode, Intent data );
}
