/*
 * Hosts the LÖVE game runtime as the app's Android activity and connects its lifecycle to
 * TPNEnvironment. On creation it sets up crash reporting and Firebase, fixes the screen
 * orientation, and registers itself and a shared LuaTPNRuntimeDispatcher with TPNEnvironment. It
 * then lets the base GameActivity build the game, lays a splash image over it and announces an
 * applicationStart system event. Each later lifecycle callback, activity result and permission
 * result goes to the base class first and then to TPNEnvironment. Incoming intents with a URL
 * become applicationOpen events, and intents carrying a DataNotification become
 * launch-notification events.
 */
package br.com.draderex.love;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.draderex.notifications.DataNotification;
import br.com.draderex.tpnlibrary.RuntimeEvent;
import br.com.draderex.tpnlibrary.TPFirebase;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.crashlytics.android.Crashlytics;
import com.naef.jnlua.LuaState;

import io.fabric.sdk.android.Fabric;

import org.love2d.android.GameActivity;

public class LoveActivity extends GameActivity
{
  /**
   * Screen-off listener created in onCreate and unregistered in onDestroy.
   */
  private BroadcastReceiver receiver;
  /**
   * One dispatcher is shared two ways: TPNEnvironment uses it as its runtime task dispatcher, and
   * the Lua state reaches it through the flush function exposed in createLuaState.
   */
  private LuaTPNRuntimeDispatcher luaRuntimeDispatcher = new LuaTPNRuntimeDispatcher();

  public LoveActivity()
  {
    super();
  }

  /**
   * Reports the native-library link error to Crashlytics, which initializeFabric sets up at the
   * start of onCreate.
   */
  @Override
  protected void logException( UnsatisfiedLinkError e )
  {
    Crashlytics.logException(e);
  }

  @Override
  public LuaState createLuaState() {
    LuaState state = super.createLuaState();
    // Exposes the dispatcher's flush function to Lua as the global _flushNativeCallbacks, so game
    // scripts can call it by that name.
    state.pushJavaFunction( luaRuntimeDispatcher.getLuaFlushNativeCallbacks() );
    state.setGlobal("_flushNativeCallbacks");

    return state;
  }

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    // Crash reporting, Firebase, orientation and the TPNEnvironment registrations all happen
    // before super.onCreate, so they are already in place while the base class runs its own setup.
    initializeFabric();
    TPFirebase.initialized(this);
    forceOrientation();
    TPNEnvironment.setCurrentActivity( this );
    TPNEnvironment.setRuntimeTaskDispatcher( luaRuntimeDispatcher );

    super.onCreate( savedInstanceState );

    // The splash is added only after super.onCreate has returned; it fills the parent and is
    // center-cropped.
    createSplash();

    // Listeners hear onCreate first and then the applicationStart system event, in that order.
    TPNEnvironment.notifyOnCreate();
    TPNEnvironment.dispatchRuntimeEvent( createSystemEvent( "applicationStart" ) );

    // From here on, handlePause is called whenever the screen turns off, in addition to the normal
    // onPause path.
    registerScreenLockListener();
  }

  private void initializeFabric()
  {
    Fabric.with( new Fabric.Builder( this )
        .kits( new Crashlytics() )
        .build() );
  }


  private void forceOrientation() {
    // The wanted orientation comes from a resource integer and is only requested when it differs
    // from the current request.
    int screenOrientation = getResources().getInteger(R.integer.screen_orientation);

    if (getRequestedOrientation() != screenOrientation)
      setRequestedOrientation(screenOrientation);

    //noinspection deprecation
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && screenOrientation ==
        ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
      // Below API 18, user-landscape is replaced by plain landscape.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }
  }

  private void createSplash()
  {
    customSplash = new ImageView( this );
    customSplash.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                                                                 ViewGroup.LayoutParams.MATCH_PARENT ) );
    customSplash.setScaleType( ImageView.ScaleType.CENTER_CROP );
    customSplash.setImageResource( R.drawable.splash_screen );
    mLayout.addView( customSplash );
  }

  private void registerScreenLockListener()
  {
    receiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive( Context context, Intent intent )
      {
        if ( intent.getAction().equals( Intent.ACTION_SCREEN_OFF ) )
          handlePause();
      }
    };

    // Register the listener with the specific action we want to receive.
    IntentFilter filter = new IntentFilter();
    filter.addAction( Intent.ACTION_SCREEN_OFF );
    registerReceiver( receiver, filter );
  }

  /**
   * Builds a RuntimeEvent named system whose type key holds the given value, e.g. applicationStart
   * or applicationOpen.
   */
  private RuntimeEvent createSystemEvent( String type )
  {
    RuntimeEvent event = new RuntimeEvent( "system" );
    event.put( "type", type );
    return event;
  }


  @Override
  protected void onStart()
  {
    super.onStart();
    TPNEnvironment.notifyOnStart();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    TPNEnvironment.notifyOnPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    TPNEnvironment.notifyOnResume();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    TPNEnvironment.notifyOnStop();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    TPNEnvironment.notifyOnDestroy();
    // Clears the activity reference only after listeners have heard onDestroy, then removes the
    // screen-off receiver registered in onCreate.
    TPNEnvironment.setCurrentActivity( null );
    unregisterReceiver( receiver );
  }

  @Override
  protected void onActivityResult( final int requestCode, final int resultCode,
                                   final Intent data )
  {
    super.onActivityResult( requestCode, resultCode, data );
    TPNEnvironment.notifyActivityResult( requestCode, resultCode, data );
  }

  @Override
  public void enterImmersiveMode()
  {
    super.enterImmersiveMode();

    // Below API 19 only the base class behavior applies, since the sticky immersive flag is not
    // available there.
    if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )
      return;

    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
  }

  @Override
  public void onWindowFocusChanged( boolean hasFocus )
  {
    super.onWindowFocusChanged( hasFocus );
    // Re-applies immersive mode each time the window regains focus.
    if ( hasFocus )
      enterImmersiveMode();
  }

  @Override
  public void onRequestPermissionsResult( int requestCode,
                                          @NonNull String[] permissions,
                                          @NonNull int[] grantResults )
  {
    super.onRequestPermissionsResult( requestCode, permissions, grantResults );
    TPNEnvironment.notifyPermissionResult( requestCode, permissions, grantResults );
  }

  @Override
  protected void handleIntent( Intent intent ) {
    // One intent can produce both events: an applicationOpen event carrying its data URL, and a
    // launch-notification event if a DataNotification can be read from it; a missing notification
    // is only logged.
    String url = intent.getDataString();
    if ( url != null ) {
      RuntimeEvent event = createSystemEvent( "applicationOpen" );
      event.put( "url", url );
      TPNEnvironment.dispatchRuntimeEvent( event );
    }

    DataNotification notification = DataNotification.fromIntent( intent );
    if( notification == null )
      Log.i( "TPLove", "App was opened via an intent, but didn't have a DataNotification." );
    else
      TPNEnvironment.dispatchLaunchNotificationEvent( notification );

  }
}
