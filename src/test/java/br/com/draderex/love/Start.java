package br.com.draderex.love;

import android.content.Intent;

import java.io.File;
import java.net.URISyntaxException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the game folder -Dgame in LoveActivity, launched with the intent URI -Dintent
 * (or from the launcher), until love.event.quit() or -Dframes frames. Screens that the app opens for a
 * result are completed by the user, or cancelled with -Dcancel=true.
 */
@RunWith( RobolectricTestRunner.class )
public class Start
{
  @Test
  public void run() throws URISyntaxException
  {
    String uri = System.getProperty( "intent" );
    Intent intent = uri == null ? new Intent( Intent.ACTION_MAIN ) : Intent.parseUri( uri, 0 );
    LoveHost host = LoveHost.start( new File( System.getProperty( "game", "example" ) ), intent );
    host.run( Integer.parseInt( System.getProperty( "frames", "600" ) ) );
  }
}
