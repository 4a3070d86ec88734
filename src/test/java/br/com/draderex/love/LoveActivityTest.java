/*
 * Drives LoveActivity through LoveHost under Robolectric with small Lua games, and checks what the
 * game prints and what reaches the native side. Most tests run EVENTS_GAME, which turns each
 * runtime event into one sorted line of host.printed, so an expected list gives both the events
 * and their order. Other tests queue runtime tasks, register lifecycle and permission listeners,
 * or broadcast screen-off. They then read Crashlytics' recorded exceptions, the listeners' records
 * or the count of printed frames.
 */
package br.com.draderex.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.draderex.notifications.DataNotification;
import br.com.draderex.notifications.NotificationType;
import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.TPNPermissionListener;
import br.com.draderex.tpnlibrary.TPNRuntime;
import br.com.draderex.tpnlibrary.TPNRuntimeTask;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class LoveActivityTest
{
  // Prints each runtime event as its sorted fields; quits after a few frames
  private static final String EVENTS_GAME = """
      require("torrerio").setRuntimeEventDispatcher(function(event)
        local fields = {}
        for k, v in pairs(event) do fields[#fields + 1] = k .. "=" .. tostring(v) end
        table.sort(fields)
        print(table.concat(fields, " "))
      end)
      local frames = 0
      function love.update(dt)
        _flushNativeCallbacks()
        frames = frames + 1
        if frames == 5 then love.event.quit() end
      end
      """;

  @Test
  public void startSetsUpTheAppAndTheGameHearsApplicationStart()
  {
    // create alone stops after onCreate, so the orientation and the splash can be checked before
    // start and resume run the first frame, which removes the splash and leaves the layout empty.
    LoveHost host = LoveHost.create( EVENTS_GAME );
    LoveActivity activity = host.controller.get();
    ViewGroup layout = (ViewGroup) ( (ViewGroup) activity.findViewById( android.R.id.content ) ).getChildAt( 0 );

    assertEquals( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation() );
    assertNotNull( Crashlytics.getInstance() );
    assertEquals( 3, FirebaseApp.getApps( activity ).size() );
    assertTrue( "the splash shows until the first frame", layout.getChildAt( 0 ) instanceof ImageView );

    host.controller.start().resume();
    assertTrue( host.run() );
    assertEquals( 0, layout.getChildCount() );
    // With no launch link or notification, the game hears only the start event.
    assertEquals( List.of( "name=system type=applicationStart" ), host.printed );
  }

  @Test
  public void launchedFromALinkAndANotificationTheGameHearsBothInOrder()
  {
    // The same launch intent carries both a view link and a notification.
    Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "ufb2://open/level?id=3" ) );
    new DataNotification( NotificationType.REMOTE, "{\"gift\":1}", "m1" ).populateIntent( intent );

    LoveHost host = LoveHost.start( EVENTS_GAME, intent );
    assertTrue( host.run() );

    // The link comes first, then the notification as a launch with its payload and id, and
    // application start last.
    assertEquals( List.of( "name=system type=applicationOpen url=ufb2://open/level?id=3",
                           "game_data={\"gift\":1} message_id=m1 name=notification notification_type=1 type=launch",
                           "name=system type=applicationStart" ),
                  host.printed );
  }

  @Test
  public void flushNativeCallbacksRunsQueuedTasksAndReportsTheFailingOnes()
  {
    LoveHost host = LoveHost.start( "function love.update() _flushNativeCallbacks() if done then love.event.quit() end end" );
    // Crashlytics.exceptions can already hold entries, so the count taken here indexes the first
    // failure that this run adds.
    int reported = Crashlytics.exceptions.size();
    TPNEnvironment.getRuntimeTaskDispatcher().send( luaTask( "error('task failed')" ) );
    // The second task still runs after the first one fails, so a failing task is reported and does
    // not stop the tasks queued behind it.
    TPNEnvironment.getRuntimeTaskDispatcher().send( luaTask( "print('task ran') done = true" ) );

    assertTrue( host.run() );
    assertEquals( List.of( "task ran" ), host.printed );
    Throwable failure = Crashlytics.exceptions.get( reported );
    assertTrue( failure instanceof HybridLuaRuntimeException );
    assertTrue( failure.getMessage(), failure.getMessage().contains( "task failed" ) );
  }

  @Test
  public void aLuaErrorThatEscapesEndsTheRun()
  {
    // An error raised in love.update itself is not handled like a task failure: run ends the
    // activity and rethrows it.
    LuaRuntimeException e = assertThrows( LuaRuntimeException.class,
        () -> LoveHost.start( "function love.update() error('broken game') end" ).run() );
    assertTrue( e.getMessage().contains( "broken game" ) );
  }

  @Test
  public void lifecycleResultsAndPermissionAnswersReachTheListeners()
  {
    LoveHost host = LoveHost.start( EVENTS_GAME );
    final List<String> heard = new ArrayList<>();
    // This listener removes itself on its first result, so the second result below reaches only
    // the second listener, and none of the later lifecycle calls reach it.
    TPNActivityListener first = new RecordingListener( heard, "first" )
    {
      @Override
      public void onActivityResult( int requestCode, int resultCode, Intent data )
      {
        super.onActivityResult( requestCode, resultCode, data );
        TPNEnvironment.unregisterActivityListeners( this );
      }
    };
    int code = TPNEnvironment.registerActivityListeners( first );
    // Each registration gets its own request code. Both activity results use the first listener's
    // code, yet the second listener hears both of them.
    assertNotEquals( code, TPNEnvironment.registerActivityListeners( new RecordingListener( heard, "second" ) ) );
    int permissionCode = TPNEnvironment.registerPermissionListeners( new TPNPermissionListener()
    {
      @Override
      public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
      {
        heard.add( "permission " + requestCode + " " + permissions[0] + " " + grantResults[0] );
      }
    } );

    Activity activity = host.controller.get();
    activity.startActivityForResult( new Intent( "sign.in" ), code );
    shadowOf( activity ).receiveResult( new Intent( "sign.in" ), Activity.RESULT_OK, null );
    activity.startActivityForResult( new Intent( "sign.in" ), code );
    shadowOf( activity ).receiveResult( new Intent( "sign.in" ), Activity.RESULT_OK, null );
    host.controller.get().onRequestPermissionsResult( permissionCode, new String[] { "camera" }, new int[] { PackageManager.PERMISSION_GRANTED } );
    host.controller.pause().stop().destroy();

    // A listener registered after start hears only the later pause, stop and destroy. Each result
    // entry carries the request code that was passed to startActivityForResult.
    assertEquals( List.of( "first result " + code, "second result " + code, "second result " + code,
                           "permission " + permissionCode + " camera 0",
                           "second pause", "second stop", "second destroy" ),
                  heard );
    // Once the activity is destroyed, the environment no longer holds it.
    assertEquals( null, TPNEnvironment.getActivity() );
  }

  @Test
  public void screenOffHoldsTheGameUntilItResumes()
  {
    LoveHost host = LoveHost.start( "function love.update() print('frame') end" );
    // Three frames run normally. One more frame after the screen-off broadcast lets it take effect
    // before the printed count is taken.
    host.run( 3 );
    RuntimeEnvironment.getApplication().sendBroadcast( new Intent( Intent.ACTION_SCREEN_OFF ) );
    host.run( 1 );
    int frames = host.printed.size();
    // With the screen off, five frames neither quit nor print, so the game is held rather than
    // ended.
    assertFalse( host.run( 5 ) );
    assertEquals( frames, host.printed.size() );

    // A pause and then a resume release the hold, and two frames print exactly two lines. end is
    // needed because this game never quits.
    host.controller.pause().resume();
    host.run( 2 );
    assertEquals( frames + 2, host.printed.size() );
    host.end();
  }

  /**
   * Runs Lua source as a task. load compiles the string and returns a function, which the second
   * call runs with no arguments and no results; a Lua error there is thrown from L.call.
   */
  private static TPNRuntimeTask luaTask( final String code )
  {
    return new TPNRuntimeTask()
    {
      @Override
      public void executeUsing( TPNRuntime runtime )
      {
        LuaState L = runtime.getLuaState();
        L.getGlobal( "load" );
        L.pushString( code );
        L.call( 1, 1 );
        L.call( 0, 0 );
      }
    };
  }

  /**
   * Records each lifecycle call as its name followed by the event, and each result with its
   * request code.
   */
  private static class RecordingListener implements TPNActivityListener
  {
    private final List<String> heard;
    private final String name;

    RecordingListener( List<String> heard, String name )
    {
      this.heard = heard;
      this.name = name;
    }

    public void onCreate() { heard.add( name + " create" ); }

    public void onStart() { heard.add( name + " start" ); }

    public void onPause() { heard.add( name + " pause" ); }

    public void onResume() { heard.add( name + " resume" ); }

    public void onStop() { heard.add( name + " stop" ); }

    public void onDestroy() { heard.add( name + " destroy" ); }

    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
      heard.add( name + " result " + requestCode );
    }
  }
}
