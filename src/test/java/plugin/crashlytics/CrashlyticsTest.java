/*
 * Calls each function of the crashlytics Lua plugin from one game. It checks the recorded logs,
 * keys, user fields and exceptions, then the errors that pcall catches.
 */
package plugin.crashlytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import com.crashlytics.android.Crashlytics;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class CrashlyticsTest
{
  @Test
  public void eachFunctionReachesCrashlytics()
  {
    LoveHost host = LoveHost.start( """
        local crashlytics = require "plugin.crashlytics"
        crashlytics.log("entered level 3")
        crashlytics.setString("level", "3")
        crashlytics.setBool("sound", true)
        crashlytics.setFloat("volume", 0.5)
        crashlytics.setInt("coins", 40)
        crashlytics.setUserIdentifier("u1")
        crashlytics.setUserName("Ann")
        crashlytics.setUserEmail("ann@example.com")
        crashlytics.logLuaException("attempt to index nil", {
          { location = "update", file = "game.lua", line = 12 },
          "not a level",
          { location = "load", file = "main.lua" },
        })
        print(pcall(crashlytics.crash))
        print(pcall(crashlytics.crashWithException))
        print(pcall(crashlytics.setInt, "coins", "many"))
        print(pcall(crashlytics.logLuaException, "no stack"))
        love.event.quit()
        """ );

    assertTrue( host.run() );
    assertTrue( Crashlytics.logs.contains( "entered level 3" ) );
    // Each setter keeps its Lua value's type: a boolean for setBool, a Java float for setFloat and
    // an integer for setInt.
    assertEquals( Map.of( "level", "3", "sound", true, "volume", 0.5f, "coins", 40 ), Crashlytics.keys );
    assertEquals( Map.of( "identifier", "u1", "name", "Ann", "email", "ann@example.com" ), Crashlytics.user );

    // The later pcall calls add no exception here, so the last recorded one is the exception that
    // logLuaException made.
    Throwable error = Crashlytics.exceptions.get( Crashlytics.exceptions.size() - 1 );
    assertEquals( "attempt to index nil", error.getMessage() );
    assertArrayEquals( new StackTraceElement[] { new StackTraceElement( "Lua", "update", "game.lua", 12 ),
                                                 new StackTraceElement( "Unknown", "", "", 0 ),
                                                 new StackTraceElement( "Unknown", "", "", 0 ) },
                       error.getStackTrace() );

    List<String> results = host.printed;
    // The results match the four pcall prints in order: both crash functions raise errors, setInt
    // rejects a string, and logLuaException fails without its stack table.
    assertTrue( results.get( 0 ), results.get( 0 ).matches( "false\t.*This is a crash" ) );
    assertTrue( results.get( 1 ), results.get( 1 ).matches( "false\t.*forced test crash with uncaught exception." ) );
    assertTrue( results.get( 2 ), results.get( 2 ).matches( "false\t.*number expected, got string.*" ) );
    assertTrue( results.get( 3 ), results.get( 3 ).matches( "false\t.*table expected, got no value.*" ) );
  }
}
