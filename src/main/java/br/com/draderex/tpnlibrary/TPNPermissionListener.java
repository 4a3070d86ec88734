package br.com.draderex.tpnlibrary;

/**
 * Hears the answers to runtime permission requests (see TPNEnvironment.registerPermissionListeners).
 */
public interface TPNPermissionListener
{
  void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults );
}
