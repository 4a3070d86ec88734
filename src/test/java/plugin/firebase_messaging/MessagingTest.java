/*
 * Tests push, registration and scheduled-notification handling through LoveHost games whose
 * runtime event dispatcher prints every event and quits on a chosen one. A push delivered while
 * the activity is paused reaches the game and posts a tray notification; tapping it relaunches
 * LoveActivity with the push data. Pushes that arrive in front post nothing, and malformed ones
 * are reported to Crashlytics. The scheduled tests fire AlarmManager alarms by hand and check what
 * NotificationSystem posts and which alarm it keeps next.
 */
package plugin.firebase_messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import br.com.draderex.love.LoveActivity;
import br.com.draderex.love.LoveHost;
import br.com.draderex.love.R;
import br.com.draderex.notifications.DataNotification;
import br.com.draderex.notifications.NotificationSystem;
import br.com.draderex.notifications.NotificationType;
import br.com.draderex.notifications.TrayNotification;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith( RobolectricTestRunner.class )
public class MessagingTest
{
  // Prints the runtime events; quits on the one named (or with the message id) given
  private static String game( String last )
  {
    // %<s reuses the previous argument, so the one value is matched against both the event name
    // and message_id. When an event has no message_id, the dispatcher prints its token in that
    // slot.
    return """
        require("torrerio").setRuntimeEventDispatcher(function(e)
          print(e.name, e.type, e.message_id or e.token, e.game_data)
          if e.name == "%s" or e.message_id == "%<s" then love.event.quit() end
        end)
        """.formatted( last );
  }

  /**
   * This is the system start event each game prints. In the tapped relaunch it comes after the
   * notification launch event.
   */
  private static final String START = "system\tapplicationStart\tnil\tnil";

  /**
   * Shadow of the app's NotificationManager, used to fetch posted notifications by id and to count
   * them.
   */
  private static ShadowNotificationManager tray()
  {
    return shadowOf( RuntimeEnvironment.getApplication().getSystemService( NotificationManager.class ) );
  }

  @Test
  public void initRegistersAndTheGameHearsTheToken()
  {
    // The game quits on the _firebase registration event, so the run ends once init has delivered
    // a token.
    LoveHost host = LoveHost.start( game( "_firebase" ) + "require('plugin.firebase_messaging').init()" );

    assertTrue( host.run() );
    String token = FirebaseInstanceId.getInstance().getToken();
    assertEquals( List.of( START, "_firebase\tregistration\t" + token + "\tnil" ), host.printed );
  }

  @Test
  public void aPushInTheBackgroundReachesTheGameAndItsTrayNotificationOpensTheApp()
  {
    LoveHost host = LoveHost.start( game( "p1" ) );
    // Pausing first makes the push arrive while the app is in the background, which is the case
    // that posts a tray notification.
    host.controller.pause();
    host.push( Map.of( "push_id", "p1", "game_data", "{\"gift\":1}",
                       "notification", "{\"title\":\"Hi\",\"body\":\"A gift\"}" ) );
    host.controller.resume();
    assertTrue( host.run() );

    assertEquals( List.of( START, "notification\tdata\tp1\t{\"gift\":1}" ), host.printed );
    Pair<String, Bundle> event = FirebaseAnalytics.events.get( FirebaseAnalytics.events.size() - 1 );
    assertEquals( "tp_push_received", event.first );
    assertEquals( "p1", event.second.getString( "push_id" ) );

    Notification posted = tray().getNotification( 2 );
    // The notification must name a channel that actually exists on the manager.
    assertNotNull( RuntimeEnvironment.getApplication().getSystemService( NotificationManager.class )
                       .getNotificationChannel( posted.getChannelId() ) );
    assertEquals( R.drawable.notification_icon, posted.getSmallIcon().getResId() );
    assertEquals( "Hi", posted.extras.getString( Notification.EXTRA_TITLE ) );
    assertEquals( "A gift", posted.extras.getString( Notification.EXTRA_TEXT ) );

    // The shadow exposes the Intent saved in the PendingIntent. Starting a new host with it plays
    // the tap, and that game quits on the system event after hearing the launch event with the
    // same push id and data.
    Intent tap = shadowOf( posted.contentIntent ).getSavedIntent();
    assertEquals( LoveActivity.class.getName(), tap.getComponent().getClassName() );
    LoveHost tapped = LoveHost.start( game( "system" ), tap );
    assertTrue( tapped.run() );
    assertEquals( List.of( "notification\tlaunch\tp1\t{\"gift\":1}", START ), tapped.printed );
  }

  @Test
  public void pushesInFrontOrMalformedPostNothingAndTheIncompleteOneIsReported()
  {
    LoveHost host = LoveHost.start( game( "p3" ) );
    // Crashlytics.exceptions is a shared static list, so its size is taken first and only the
    // entries added after it are checked.
    int reported = Crashlytics.exceptions.size();
    // p2 arrives while the activity runs, so it reaches the game but posts nothing to the tray.
    host.push( Map.of( "push_id", "p2", "game_data", "{}", "notification", "{\"title\":\"Hi\",\"body\":\"B\"}" ) );
    host.controller.pause();
    // p3 has no title and the next push has neither push_id nor notification. Neither posts
    // anything: p3 is reported as a JSONException but still reaches the game, and the second is
    // reported as missing fields.
    host.push( Map.of( "push_id", "p3", "game_data", "{}", "notification", "{\"body\":\"C\"}" ) );
    host.push( Map.of( "game_data", "{}" ) );
    host.controller.resume();
    assertTrue( host.run() );

    assertEquals( List.of( START, "notification\tdata\tp2\t{}", "notification\tdata\tp3\t{}" ), host.printed );
    assertEquals( 0, tray().size() );
    assertEquals( 2, Crashlytics.exceptions.size() - reported );
    assertTrue( Crashlytics.exceptions.get( reported ) instanceof JSONException );
    assertTrue( Crashlytics.exceptions.get( reported + 1 ).getMessage().startsWith( "Missing push_id and/or game_data" ) );
  }

  @Test
  public void aScheduledNotificationIsPostedAndTheNextOneScheduled()
  {
    // A game is run to its system event before NotificationSystem is used.
    assertTrue( LoveHost.start( game( "system" ) ).run() );
    Context context = RuntimeEnvironment.getApplication();
    DataNotification data = new DataNotification( NotificationType.LOCAL, "{}", "l1" );
    // Two notifications are scheduled for 1000 and 2000; the second has no title and its boolean
    // argument set to true.
    NotificationSystem.getInstance().scheduleNewNotification( context, 1000,
        new TrayNotification( data, "Hi", "first", null, null, false, null ) );
    NotificationSystem.getInstance().scheduleNewNotification( context, 2000,
        new TrayNotification( data, null, "second", null, null, true, null ) );
    ShadowAlarmManager alarms = shadowOf( context.getSystemService( AlarmManager.class ) );

    // Firing the earliest alarm and then idling the main looper lets the posting work finish, so
    // the first notification can be read from the tray.
    alarms.fireAlarm( alarms.peekNextScheduledAlarm() );
    shadowOf( Looper.getMainLooper() ).idle();

    assertEquals( "first", tray().getNotification( 1 ).extras.getString( Notification.EXTRA_TEXT ) );
    ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
    // The second notification travels as a parcelable extra of the one remaining alarm's intent,
    // and that alarm is set for its own time.
    assertEquals( 2000, next.triggerAtTime );
    Notification second = shadowOf( next.operation ).getSavedIntent().getParcelableExtra( "notification" );
    assertNotNull( second.getLargeIcon() );
    assertEquals( "UFB2", second.extras.getString( Notification.EXTRA_TITLE ) );
    assertEquals( "You have 2 new alerts", second.extras.getString( Notification.EXTRA_TEXT ) );
    // Only one alarm is left: the pending one for the second notification.
    assertEquals( 1, alarms.getScheduledAlarms().size() );
  }

  @Test
  public void eachScheduledNotificationOpensWithItsOwnDataAndALaterOneIsScheduled()
  {
    assertTrue( LoveHost.start( game( "system" ) ).run() );
    Context context = RuntimeEnvironment.getApplication();
    NotificationSystem system = NotificationSystem.getInstance();
    // NotificationSystem is a singleton, so cancelling first clears anything scheduled earlier in
    // this run.
    system.cancelNotification( context );
    ShadowAlarmManager alarms = shadowOf( context.getSystemService( AlarmManager.class ) );
    BiConsumer<Integer, String> schedule = ( time, id ) -> system.scheduleNewNotification(
        context, time, new TrayNotification( new DataNotification( NotificationType.LOCAL, "{}", id ),
                                             "Hi", id, null, null, false, null ) );
    Runnable fire = () -> {
      alarms.fireAlarm( alarms.peekNextScheduledAlarm() );
      shadowOf( Looper.getMainLooper() ).idle();
    };

    schedule.accept( 1000, "l1" );
    schedule.accept( 3000, "l2" );
    fire.run();
    // The tap intent of the posted notification carries its own message_id, l1 here.
    Intent tap = shadowOf( tray().getNotification( 1 ).contentIntent ).getSavedIntent();
    assertEquals( "l1", tap.getStringExtra( "message_id" ) );
    schedule.accept( 2000, "l3" ); // before the pending l2
    // l3 at 2000 was added after l2 at 3000, yet it becomes the next alarm, so the next alarm
    // follows trigger time, not insertion order.
    assertEquals( 2000, alarms.peekNextScheduledAlarm().triggerAtTime );
    // These two fires deliver l3 and then l2, emptying the chain, so l4 at 4000 becomes the next
    // alarm.
    fire.run();
    fire.run();
    schedule.accept( 4000, "l4" ); // after the chain has finished
    assertEquals( 4000, alarms.peekNextScheduledAlarm().triggerAtTime );
    // Cancelled again so nothing scheduled here is left for later tests.
    system.cancelNotification( context );
  }
}
