/*
 * Schedules local tray notifications one at a time through AlarmManager, keeping one process-wide
 * instance. scheduleNewNotification stores each TrayNotification under a unique fire time, keeps
 * the times sorted and restarts the alarm chain when needed. scheduleNextNotification builds the
 * next notification, groups it and arms a broadcast alarm for its time. When onReceive gets that
 * alarm's intent, it shows the notification (unless the app is in the foreground) and schedules
 * the next one in time order. The counters, the time map and the pending-intent list are shared
 * state that cancelNotification resets to empty.
 */
package br.com.draderex.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NotificationSystem
{
  /**
   * Created lazily by getInstance; all scheduling state lives on this one object.
   */
  private static NotificationSystem INSTANCE;

  private static final String NOTIFICATION_ID = "notification-id";
  private static final String NOTIFICATION = "notification";

  /**
   * Serves as the request code of each alarm PendingIntent and appears in the grouped summary
   * text; it is incremented once per scheduled notification.
   */
  private int mIncrementalNotificationId = 0;
  /**
   * Index into notificationTimes of the next notification to schedule.
   */
  private int currentNotification = 0;
  /**
   * Counts fired alarms since the last reset or restart; scheduleNewNotification compares it with
   * a new time's index to decide whether to restart the chain.
   */
  private int firedNotifications = 0;

  /**
   * Maps fire time to notification; notificationTimes holds the same keys sorted ascending, and
   * the two grow and clear together.
   */
  private HashMap<Double, TrayNotification> notificationMessages = new HashMap<>();
  private List<Double> notificationTimes = new ArrayList<>();

  /**
   * Holds every alarm intent created, so they can be cancelled on reset or restart.
   */
  private List<PendingIntent> pendingIntentsList = new ArrayList<>();
  private boolean isInForeground = false;

  private NotificationSystem()
  {

  }

  /**
   * Synchronized so that concurrent first calls still share one instance.
   */
  public static synchronized NotificationSystem getInstance()
  {
    if( INSTANCE == null )
    {
      INSTANCE = new NotificationSystem();
    }

    return INSTANCE;
  }

  @RequiresApi( api = Build.VERSION_CODES.JELLY_BEAN )
  public static Notification.Builder baseNotificationBuilder( TrayNotification data,
                                                              Context context )
  {

    String packageName = context.getPackageName();
    // The small icon is looked up by name at run time: a drawable called notification_icon in the
    // app's own package.
    int notification_icon_id = context.getResources()
        .getIdentifier( "notification_icon",
                        "drawable",
                        packageName );

    // Tapping the notification reopens the launcher activity, reusing an existing instance instead
    // of stacking a new one; populateIntent adds the notification's data to this intent.
    Intent intent = context.getPackageManager()
        .getLaunchIntentForPackage( packageName )
        .setFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
                   Intent.FLAG_ACTIVITY_CLEAR_TOP |
                   Intent.FLAG_ACTIVITY_SINGLE_TOP );
    data.getData().populateIntent( intent );
    // The request code is the hash of the message id, so different ids keep separate content
    // intents, while FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same id.
    PendingIntent contentIntent = PendingIntent.getActivity( context,
                                                             data.getData().getMessageId().hashCode(),
                                                             intent,
                                                             PendingIntent.FLAG_UPDATE_CURRENT );

    Notification.Builder notification = new Notification.Builder( context )
        .setContentText( data.getBody() )
        .setSmallIcon( notification_icon_id )
        .setAutoCancel( true )
        .setContentIntent( contentIntent )
        .setSound( data.getSound() );

    // Falls back to the application's label when no title is given.
    if (data.getTitle() != null)
      notification.setContentTitle(data.getTitle());
    else
      notification.setContentTitle(context.getString(context.getApplicationInfo().labelRes));

    List<Integer> notificationLed = data.getNotificationLed();
    if (notificationLed != null) {
      // The LED list is read as the on duration then the off duration in milliseconds (index 0,
      // then 1), with a white light.
      notification.setLights(Color.WHITE,
              notificationLed.get(0),
              notificationLed.get(1));
    }

    List<Integer> color = data.getColor();
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && color != null )
    {
      // The color list is ordered red, green, blue, alpha, so index 3 goes first into Color.argb;
      // e.g. [255, 0, 0, 255] gives opaque red.
      notification.setColor(Color.argb(color.get(3),
    		  color.get(0),
    		  color.get(1),
    		  color.get(2)));
    }
    
    // From Android O a channel is required; this id matches the one createDefaultChannel
    // registers.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      notification.setChannelId( context.getString(R.string.default_channel_id ) );
    }
    if( data.getUseLargeIcon() )
    {
      // The large icon is the mipmap named icon, decoded to a bitmap.
      int bigIconId = context.getResources().getIdentifier( "icon",
                                                            "mipmap",
                                                            packageName);

      notification.setLargeIcon( BitmapFactory.decodeResource( context.getResources(),
                                                               bigIconId ) );
    }
    return notification;
  }

  public void setInForeground( boolean in )
  {
    this.isInForeground = in;
  }

  @RequiresApi( api = Build.VERSION_CODES.JELLY_BEAN )
  public void onReceive(Context context, Intent intent) {
    // The alarm intent carries the built Notification and an id (0 if absent); after showing it,
    // the next alarm in the chain is armed.
    Notification notification = intent.getParcelableExtra( NOTIFICATION );
    int id = intent.getIntExtra(NOTIFICATION_ID, 0);
    notify(context, notification, id);
    firedNotifications++;
    scheduleNextNotification( context );
  }

  public void notify( @NonNull Context context,
                         @NonNull Notification notification,
                         int notificationId )
  {
    // Display is skipped while setInForeground(true) is in effect, but onReceive still counts the
    // notification as fired and schedules the next one.
    if ( isInForeground )
    {
      Log.i( "NotificationSystem",
             "Refusing to display a notification because app is in foreground." );
      return;
    }

    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
    notificationManager.notify( notificationId, notification );
  }

  @RequiresApi( api = Build.VERSION_CODES.JELLY_BEAN )
  public void adaptToGroupNotification(Notification.Builder notification, Context context, double timeToFire)
  {
    // group notifications, allowing for more sophisticated display
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
    {
      // From API 20 these notifications share one group. Because currentNotification is already
      // incremented when this runs, the second notification in time order and every later one is
      // marked as the group summary.
      notification.setGroupSummary(currentNotification > 1).setGroup("draderexNotification");
    }
    if( currentNotification > 1 )
    {
      Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
      int appNameResId = context.getApplicationInfo().labelRes;
      notification.setContentText( "You have " + mIncrementalNotificationId + " new alerts" );
      inboxStyle.setBigContentTitle( context.getString( appNameResId ) );
      inboxStyle.setSummaryText( currentNotification + " new alerts." );
      // Adds one line per stored notification up to and including this one in sorted order; e.g.
      // for the third time slot, it adds lines for indexes 0, 1 and 2.
      for( int i = 0; i <= notificationTimes.indexOf( timeToFire ); i++)
      {
        inboxStyle.addLine( notificationMessages.get( notificationTimes.get( i ) ).getBody() );
      }
      notification.setStyle( inboxStyle );
    }
  }

  private PendingIntent createPendingIntent( Context context, Notification notification )
  {
      Intent intent = new Intent( context, NotificationBroadcastReceiver.class );
      // Every alarm intent carries notification id 1.
      intent.putExtra( NOTIFICATION_ID, 1 );
      intent.putExtra( NOTIFICATION, notification );

      // With mIncrementalNotificationId as the request code, distinct values give distinct
      // PendingIntents, while a repeated value updates the extras of the existing one.
      PendingIntent pendingIntent =
              PendingIntent.getBroadcast( context,
                                          mIncrementalNotificationId,
                                          intent,
                                          PendingIntent.FLAG_UPDATE_CURRENT );
      pendingIntentsList.add( pendingIntent );
      return pendingIntent;
  }

  private void scheduleNotification( Context context, double timeToFire, PendingIntent pendingIntent )
  {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
    // ELAPSED_REALTIME counts milliseconds since boot and does not wake the device, so timeToFire
    // is read on that clock; the cast drops any fraction.
    alarmManager.set( AlarmManager.ELAPSED_REALTIME, (long)timeToFire, pendingIntent );
  }

  @RequiresApi( api = Build.VERSION_CODES.JELLY_BEAN )
  private void scheduleNextNotification( Context context )
  {
    // Does nothing once every stored time has been scheduled, which ends the chain until a new
    // notification restarts it.
    if( currentNotification < notificationTimes.size() )
    {
      double timeToFire = notificationTimes.get( currentNotification );
      TrayNotification nextNotificationTray =
              notificationMessages.get( timeToFire );

      // Both counters advance before the builder and grouping run, so adaptToGroupNotification
      // sees the incremented values.
      currentNotification++;
      mIncrementalNotificationId++;

      Notification.Builder notification =
              baseNotificationBuilder( nextNotificationTray, context );

      adaptToGroupNotification( notification, context, timeToFire );

      PendingIntent pendingIntent = createPendingIntent( context, notification.build() );

      scheduleNotification( context, timeToFire, pendingIntent );
    }
  }

  public void cancelNotification( Context context )
  {
    NotificationManager notificationManager =
            (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );

    // Removes every shown notification, then cancels each armed alarm along with its
    // PendingIntent.
    notificationManager.cancelAll();

    AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
    for ( PendingIntent intent : pendingIntentsList )
    {
      alarmManager.cancel( intent );
      intent.cancel();
    }
    pendingIntentsList.clear();

    // should be safe to re-initialize these
    notificationMessages.clear();
    notificationTimes.clear();
    mIncrementalNotificationId = 0;
    currentNotification = 0;
    firedNotifications = 0;
  }

  @RequiresApi( api = Build.VERSION_CODES.JELLY_BEAN )
  public void scheduleNewNotification( Context context,
                                       double timeToFire,
                                       TrayNotification inputData )
  {
    // this is a data structure, so we require unique time slots
    while( notificationMessages.keySet().contains( timeToFire ) )
    {
      // Collisions are resolved by adding one millisecond until the slot is free; e.g. three
      // notifications at 5000 are stored at 5000, 5001 and 5002.
      timeToFire += 1.0;
    }
    notificationMessages.put( timeToFire, inputData );
    notificationTimes.add( timeToFire );

    // Sorting after each insert keeps notificationTimes in fire order, which the chain index
    // depends on.
    Collections.sort( notificationTimes );

    // restart the chain from the new one when it comes before the one pending, or when the chain has finished
    int index = notificationTimes.indexOf( timeToFire );
    // Restarts when the new time lands at or before the first unfired slot: all alarms are
    // cancelled, the counters are set to the new index, and scheduling resumes from there. E.g.
    // with times [1000, 3000] and one fired, adding 2000 gives index 1, which is ≤ 1, so 2000 is
    // armed next. Adding 4000 instead gives index 2, which is left for the chain to reach.
    if( index <= firedNotifications )
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );

        for ( PendingIntent intent : pendingIntentsList )
        {
            alarmManager.cancel( intent );
            intent.cancel();
        }
        pendingIntentsList.clear();
        mIncrementalNotificationId = index;
        currentNotification = index;
        firedNotifications = index;
        scheduleNextNotification( context );
    }
  }

  public void createDefaultChannel( Context context )
  {
    // Channels exist only from Android O; earlier versions skip this, and notifications are built
    // without a channel id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = context.getString( R.string.default_channel_id);
      String channelName = context.getString( R.string.default_channel_name );

      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
      // Creating a channel whose id already exists only updates it, so this can be called
      // repeatedly.
      NotificationManager nm = context.getSystemService( NotificationManager.class );
      nm.createNotificationChannel( mChannel );
    }
  }
}
