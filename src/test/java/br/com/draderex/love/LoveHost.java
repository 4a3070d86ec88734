package br.com.draderex.love;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the host's part under Robolectric: starts LoveActivity on a game folder, as Android would with the
 * given launch intent, runs its frames on the main looper and the services that it starts. Keeps what the
 * game prints.
 */
public class LoveHost
{
  /**
   * The real stdout, taken once at class load, so each new host echoes to it rather than to an
   * earlier collector.
   */
  private static final PrintStream STDOUT = System.out;

  public final List<String> printed = new ArrayList<>();
  /** How the user answers the screens that the app opens for a result: completes them unless told to cancel. */
  public boolean cancelScreens = Boolean.getBoolean( "cancel" );
  /** How the user answers the app's runtime permission requests at the system dialog: grants unless told to deny. */
  public boolean denyPermissions = Boolean.getBoolean( "deny" );
  public final ActivityController<LoveActivity> controller;

  private LoveHost( File game, Intent intent )
  {
    // Set before the activity is built, so the game folder is in place from create on.
    System.setProperty( "love.game", game.getAbsolutePath() );
    // Autoflush, so each printed line reaches the collector and stdout as it is written.
    System.setOut( new PrintStream( new LineCollector( STDOUT ), true ) );
    // Gallery serves the media store's authority for this host's run.
    Robolectric.setupContentProvider( Gallery.class, MediaStore.AUTHORITY );
    controller = Robolectric.buildActivity( LoveActivity.class, intent ).create();
  }

  /** Creates the activity on a game made of the given main.lua, and no more. */
  public static LoveHost create( String mainLua )
  {
    return new LoveHost( game( mainLua ), new Intent( Intent.ACTION_MAIN ) );
  }

  public static LoveHost start( File game, Intent intent )
  {
    LoveHost host = new LoveHost( game, intent );
    try {
      // The steps that bring a launched activity to the foreground; a failure ends the activity
      // before rethrowing.
      host.controller.start().postCreate( null ).resume().visible().windowFocusChanged( true );
    }
    catch ( RuntimeException e ) {
      host.end();
      throw e;
    }
    return host;
  }

  /** Starts a game made of the given main.lua from the launcher. */
  public static LoveHost start( String mainLua )
  {
    return start( mainLua, new Intent( Intent.ACTION_MAIN ) );
  }

  public static LoveHost start( String mainLua, Intent intent )
  {
    return start( game( mainLua ), intent );
  }

  private static File game( String mainLua )
  {
    try {
      // A fresh temporary folder per call, holding only main.lua.
      File game = Files.createTempDirectory( "game" ).toFile();
      Files.writeString( new File( game, "main.lua" ).toPath(), mainLua );
      return game;
    }
    catch ( IOException e ) {
      throw new IllegalStateException( e );
    }
  }

  /**
   * Runs frames until the game quits or the limit; true when it quit. The activity ends when the game
   * quits or fails.
   */
  public boolean run( int frameLimit )
  {
    // Stops early once the activity finishes; any exception ends the activity, then propagates.
    for ( int frame = 0; frame < frameLimit && !controller.get().isFinishing(); frame++ ) {
      try {
        idleFrame();
        answerScreens();
        runServices();
      }
      catch ( RuntimeException e ) {
        end();
        throw e;
      }
    }
    // Finishing is how a quit shows here; e.g. run(5) on a game that never quits returns false.
    boolean quit = controller.get().isFinishing();
    if ( quit )
      end();
    return quit;
  }

  // The main looper's tasks of one frame's time, one at a time: work that a task hands to AsyncTask (the runtime
  // tasks that LuaTPNRuntimeDispatcher adds) lands before the next task. AsyncTask runs its work in order, so that
  // work is done once a marker sent after it has run.
  private void idleFrame()
  {
    ShadowLooper looper = shadowOf( Looper.getMainLooper() );
    // One frame is 16 ms of looper time.
    long frameEnd = SystemClock.uptimeMillis() + 16;
    // Runs tasks that are due now or scheduled within this frame; a zero time counts as nothing
    // scheduled.
    while ( !looper.isIdle() || looper.getNextScheduledTaskTime().toMillis() > 0
                                && looper.getNextScheduledTaskTime().toMillis() <= frameEnd ) {
      looper.runOneTask();
      CountDownLatch landed = new CountDownLatch( 1 );
      AsyncTask.execute( landed::countDown );
      try {
        // Waits at most 5 s; on timeout the frame carries on.
        landed.await( 5, TimeUnit.SECONDS );
      }
      catch ( InterruptedException e ) {
        // Restores the interrupt flag for the caller.
        Thread.currentThread().interrupt();
      }
    }
    // Moves the clock to the frame's end, running what falls due; e.g. if the last task ran 10 ms
    // in, it idles 6 ms.
    looper.idleFor( Duration.ofMillis( Math.max( 0, frameEnd - SystemClock.uptimeMillis() ) ) );
  }

  // A screen opened for a result (a sign-in, a dialog) comes back completed with what it was given, or cancelled;
  // a permission request is answered at the system's dialog
  private void answerScreens()
  {
    ShadowActivity activity = shadowOf( controller.get() );
    ShadowActivity.IntentForResult screen;
    while ( ( screen = activity.getNextStartedActivityForResult() ) != null ) {
      // Permission requests always come back RESULT_OK with the answers in the results extra;
      // completed screens return a copy of their own intent.
      if ( PackageManager.ACTION_REQUEST_PERMISSIONS.equals( screen.intent.getAction() ) )
        activity.receiveResult( screen.intent, Activity.RESULT_OK, answerPermissions( screen.intent ) );
      else if ( cancelScreens )
        activity.receiveResult( screen.intent, Activity.RESULT_CANCELED, null );
      else
        activity.receiveResult( screen.intent, Activity.RESULT_OK, new Intent( screen.intent ) );
    }
  }

  // The system's permission dialog: the user grants all that it asks, or denies all
  private Intent answerPermissions( Intent request )
  {
    String[] permissions = request.getStringArrayExtra( PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES );
    int[] results = new int[permissions.length];
    Arrays.fill( results, denyPermissions ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED );
    // A grant also reaches the app, so later permission checks pass; a denial leaves them as they
    // were.
    if ( !denyPermissions )
      shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( permissions );
    return new Intent( request ).putExtra( PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results );
  }

  // A service that the app starts runs, as Android runs it: an IntentService handles the intent
  private void runServices()
  {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent;
    // Loops until none are left, so services started by a service also run.
    while ( ( intent = shadowOf( app ).getNextStartedService() ) != null ) {
      try {
        // The intent must resolve to a service declared for the app.
        Class<?> type = Class.forName( app.getPackageManager().resolveService( intent, 0 ).serviceInfo.name );
        ServiceController<? extends Service> service =
            Robolectric.buildService( type.asSubclass( Service.class ), intent ).create();
        // onHandleIntent is protected, so it is called by reflection after create; other services
        // get one start command with start id 1.
        if ( service.get() instanceof IntentService ) {
          Method handle = IntentService.class.getDeclaredMethod( "onHandleIntent", Intent.class );
          handle.setAccessible( true );
          handle.invoke( service.get(), intent );
        }
        else
          service.startCommand( 0, 1 );
        // Each service is destroyed after its one intent.
        service.destroy();
      }
      catch ( ReflectiveOperationException e ) {
        throw new IllegalStateException( e );
      }
    }
  }

  /** Hands a push message with the given data to the app, as Firebase Cloud Messaging does. */
  public void push( Map<String, String> data )
  {
    // Addressed to this app's package so it resolves to the app's messaging service.
    Intent message = new Intent( "com.google.firebase.MESSAGING_EVENT" ).setPackage( BuildConfig.APPLICATION_ID );
    for ( Map.Entry<String, String> field : data.entrySet() )
      message.putExtra( field.getKey(), field.getValue() );
    RuntimeEnvironment.getApplication().startService( message );
    runServices();
  }

  /** Ends the activity, as Android does when the game is closed. */
  public void end()
  {
    // A second call does nothing once the activity is destroyed.
    if ( !controller.get().isDestroyed() )
      controller.pause().stop().destroy();
  }

  public boolean run()
  {
    // 600 frames, about 10 s at 16 ms a frame.
    return run( 600 );
  }

  /**
   * Echoes every byte to the real stdout and adds each line, without its newline, to printed; a
   * last line with no newline is never added.
   */
  private class LineCollector extends OutputStream
  {
    private final PrintStream out;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    LineCollector( PrintStream out )
    {
      this.out = out;
    }

    @Override
    public void write( int b )
    {
      out.write( b );
      if ( b == '\n' ) {
        // Decoded per whole line, so a UTF-8 character split across write calls still decodes.
        printed.add( line.toString( StandardCharsets.UTF_8 ) );
        line.reset();
      }
      else {
        line.write( b );
      }
    }
  }
}
