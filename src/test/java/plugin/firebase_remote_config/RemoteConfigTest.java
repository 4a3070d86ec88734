/*
 * Feeds the remote config plugin a JSON file named by the firebase.remoteconfig property. A Lua
 * game then fetches, activates and reads typed values. When the file cannot be read, the fetch
 * reports failure and nothing activates.
 */
package plugin.firebase_remote_config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class RemoteConfigTest
{
  private static final String GAME = """
      local config = require "plugin.firebase_remote_config"
      print(config.init())
      config.setDeveloperMode()
      config.fetch(function(ok)
        print(ok, config.activateFetched(), config.activateFetched(), config.init())
        print(config.getBoolean("sound"), config.getNumber("coins"), config.getString("title"), config.getString("none"))
        love.event.quit()
      end)
      """;

  @Test
  public void fetchedValuesAreReadOnceActivated() throws Exception
  {
    File server = File.createTempFile( "remoteconfig", ".json" );
    Files.writeString( server.toPath(), "{\"sound\": true, \"coins\": 40.5, \"title\": \"Cup\"}" );
    System.setProperty( "firebase.remoteconfig", server.getPath() );

    LoveHost host = LoveHost.start( GAME );
    assertTrue( host.run() );
    // init prints false before any fetch. After the fetch, the first activateFetched returns true
    // and the second false, since nothing new is left, and init now returns true. A key that is
    // absent reads as nil.
    assertEquals( List.of( "false", "true\ttrue\tfalse\ttrue", "true\t40.5\tCup\tnil" ), host.printed );
  }

  @Test
  public void aFetchFailsWhenTheServerValuesCannotBeRead()
  {
    System.setProperty( "firebase.remoteconfig", new File( "no-such-file.json" ).getAbsolutePath() );

    LoveHost host = LoveHost.start( GAME );
    assertTrue( host.run() );
    // Only the fetch line is checked: ok and both activations are false, and init still returns
    // false.
    assertEquals( "false\tfalse\tfalse\tfalse", host.printed.get( 1 ) );
  }
}
