package br.com.draderex.love;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the game folder -Dgame in LoveActivity, launched with the intent URI -Dintent
 * (or from the launcher), until love.event.quit() or -Dframes frames. Screens that the app opens for a
 * result are completed by the user, or cancelled with -Dcancel=true; its runtime permission requests are granted,
 * or denied with -Ddeny=true. -Dpush=key=value&... hands the game a push
 * message with that data once it has started.
 */
@RunWith( RobolectricTestRunner.class )
public class Start
{
  @Test
  public void run() throws URISyntaxException
  {
    String uri = System.getProperty( "intent" );
    // -Dintent is an intent URI as Intent.parseUri reads it; a malformed one throws
    // URISyntaxException.
    Intent intent = uri == null ? new Intent( Intent.ACTION_MAIN ) : Intent.parseUri( uri, 0 );
    LoveHost host = LoveHost.start( new File( System.getProperty( "game", "example" ) ), intent );
    String push = System.getProperty( "push" );
    if ( push != null ) {
      // Read as a query string, e.g. -Dpush=gift=1&id=m1 gives {gift=1, id=m1}; a repeated key
      // keeps its first value.
      Uri query = Uri.parse( "push:/?" + push );
      Map<String, String> data = new HashMap<>();
      for ( String key : query.getQueryParameterNames() )
        data.put( key, query.getQueryParameter( key ) );
      host.push( data );
    }
    // Defaults to 600 frames; the result is ignored, so a game that never quits just stops.
    host.run( Integer.parseInt( System.getProperty( "frames", "600" ) ) );
  }
}
