/*
 * Static hub between the game activity, the plugins and the Lua game. Plugins register activity or
 * permission listeners and get request codes; lifecycle and result calls reach them in
 * registration order, through a copy of each set. A runtime event goes straight to the Lua
 * dispatcher callback when one is set. Otherwise it waits in a queue until
 * changeRuntimeEventDispatcher delivers the queued events in order.
 */
package br.com.draderex.tpnlibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import br.com.draderex.notifications.DataNotification;
import br.com.draderex.notifications.NotificationSystem;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.love2d.android.GameActivity;
import org.love2d.android.LuaCallback;

/**
 * What the TPN library shares with the plugins: the game's activity, its lifecycle and permission
 * listeners, the runtime task dispatcher and the runtime events for the game.
 */
public final class TPNEnvironment
{
  private static GameActivity currentActivity;
  private static TPNRuntimeTaskDispatcher runtimeTaskDispatcher;

  // Each registration gets its own code, which the listener may use as a request code
  private static int lastRequestCode = 0;
  /**
   * Insertion-ordered, so listeners are notified in the order they registered; registering the
   * same listener twice keeps one entry.
   */
  private static final Set<TPNActivityListener> activityListeners = new LinkedHashSet<>();
  private static final Set<TPNPermissionListener> permissionListeners = new LinkedHashSet<>();

  private static LuaCallback runtimeEventDispatcher;
  /**
   * Events that arrived while no dispatcher was set, oldest first; only touched under the class
   * lock.
   */
  private static final List<RuntimeEvent> pendingRuntimeEvents = new ArrayList<>();

  private TPNEnvironment()
  {
  }

  public static GameActivity getActivity()
  {
    return currentActivity;
  }

  public static synchronized void setCurrentActivity( GameActivity activity )
  {
    currentActivity = activity;
    // The dispatcher is a function of the activity's game: a new game sets its own,
    // and what the ended game did not take is dropped
    runtimeEventDispatcher = null;
    // Only a null activity clears the queue; with a new activity the events stay queued until that
    // game sets its dispatcher.
    if ( activity == null )
      pendingRuntimeEvents.clear();
  }

  public static void runOnUiThread( Runnable runnable )
  {
    // Handler.post always queues, so the runnable runs later on the main thread even when called
    // from it.
    new Handler( Looper.getMainLooper() ).post( runnable );
  }

  public static void logException( Throwable throwable )
  {
    Crashlytics.logException( throwable );
  }

  /*
   * Runtime tasks
   */

  public static void setRuntimeTaskDispatcher( TPNRuntimeTaskDispatcher dispatcher )
  {
    runtimeTaskDispatcher = dispatcher;
  }

  public static TPNRuntimeTaskDispatcher getRuntimeTaskDispatcher()
  {
    return runtimeTaskDispatcher;
  }

  /*
   * Runtime events
   */

  public static synchronized void changeRuntimeEventDispatcher( LuaCallback dispatcher )
  {
    // The queued events are replayed under the class lock, so an event dispatched meanwhile from
    // another thread waits and then follows them.
    runtimeEventDispatcher = dispatcher;
    for ( RuntimeEvent event : pendingRuntimeEvents )
      dispatcher.invokeWith( event );
    pendingRuntimeEvents.clear();
  }

  public static synchronized void dispatchRuntimeEvent( RuntimeEvent event )
  {
    // For example, with no dispatcher, events A then B are queued and later delivered as A, B.
    if ( runtimeEventDispatcher == null )
      pendingRuntimeEvents.add( event );
    else
      runtimeEventDispatcher.invokeWith( event );
  }

  public static void dispatchLaunchNotificationEvent( DataNotification notification )
  {
    dispatchNotificationEvent( "launch", notification );
  }

  public static void dispatchDataNotificationEvent( Context context, DataNotification notification )
  {
    dispatchNotificationEvent( "data", notification );
  }

  private static void dispatchNotificationEvent( String type, DataNotification notification )
  {
    // Reaches Lua as a table with name "notification", type "launch" or "data", and the
    // notification's type, message id and game data.
    RuntimeEvent event = new RuntimeEvent( "notification" );
    event.put( "type", type );
    event.put( "notification_type", notification.getNotificationType() );
    event.put( "message_id", notification.getMessageId() );
    event.put( "game_data", notification.getGameData() );
    dispatchRuntimeEvent( event );
  }

  /*
   * Activity listeners
   */

  public static synchronized int registerActivityListeners( TPNActivityListener listener )
  {
    activityListeners.add( listener );
    // The counter is shared with permission registrations, so codes never repeat across both
    // kinds: activity 1, permission 2, activity 3; registering again also gets a new code.
    return ++lastRequestCode;
  }

  public static synchronized void unregisterActivityListeners( TPNActivityListener listener )
  {
    activityListeners.remove( listener );
  }

  // A copy, so that listeners may unregister while they are notified
  private static synchronized <T> List<T> copyOf( Set<T> listeners )
  {
    return new ArrayList<>( listeners );
  }

  public static void notifyOnCreate()
  {
    NotificationSystem.getInstance().createDefaultChannel( currentActivity );
    for ( TPNActivityListener listener : copyOf( activityListeners ) )
      listener.onCreate();
  }

  public static void notifyOnStart()
  {
    for ( TPNActivityListener listener : copyOf( activityListeners ) )
      listener.onStart();
  }

  public static void notifyOnPause()
  {
    // The foreground flag changes before the listeners run, here to false and in notifyOnResume to
    // true.
    NotificationSystem.getInstance().setInForeground( false );
    for ( TPNActivityListener listener : copyOf( activityListeners ) )
      listener.onPause();
  }

  public static void notifyOnResume()
  {
    NotificationSystem.getInstance().setInForeground( true );
    for ( TPNActivityListener listener : copyOf( activityListeners ) )
      listener.onResume();
  }

  public static void notifyOnStop()
  {
    for ( TPNActivityListener listener : copyOf( activityListeners ) )
      listener.onStop();
  }

  public static void notifyOnDestroy()
  {
    for ( TPNActivityListener listener : copyOf( activityListeners ) )
      listener.onDestroy();
  }

  public static void notifyActivityResult( int requestCode, int resultCode, Intent data )
  {
    // Every listener gets every result and must compare requestCode with the code its registration
    // returned.
    for ( TPNActivityListener listener : copyOf( activityListeners ) )
      listener.onActivityResult( requestCode, resultCode, data );
  }

  /*
   * Permission listeners
   */

  public static synchronized int registerPermissionListeners( TPNPermissionListener listener )
  {
    permissionListeners.add( listener );
    return ++lastRequestCode;
  }

  public static synchronized void unregisterPermissionListeners( TPNPermissionListener listener )
  {
    permissionListeners.remove( listener );
  }

  public static void notifyPermissionResult( int requestCode, String[] permissions, int[] grantResults )
  {
    for ( TPNPermissionListener listener : copyOf( permissionListeners ) )
      listener.onRequestPermissionsResult( requestCode, permissions, grantResults );
  }
}
