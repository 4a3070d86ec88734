/*
 * Runs a small Lua game that calls the analytics plugin through LoveHost. It then checks the lines
 * the game printed against what reached FirebaseAnalytics' recorded events, user properties and
 * user id.
 */
package plugin.firebase_analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import br.com.draderex.love.LoveHost;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class AnalyticsTest
{
  @Test
  public void eventsPropertiesAndUserIdReachAnalyticsAndTheInstanceIdIsKept()
  {
    LoveHost host = LoveHost.start( """
        local analytics = require "plugin.firebase_analytics"
        print(analytics.init())
        analytics.logEvent("level_start", {level = 3, mode = "hard"})
        analytics.setUserProperty("team", "red")
        analytics.setUserProperty("club", "blue")
        analytics.setUserProperty("club", nil)
        analytics.setUserId("u1")
        local id = analytics.getInstanceId()
        print(type(id), id == analytics.getInstanceId())
        love.event.quit()
        """ );

    assertTrue( host.run() );
    // Lua's print joins its arguments with a tab, so the second line is type(id) and the result of
    // comparing two getInstanceId calls; a string id that stays the same gives "string\ttrue".
    assertEquals( List.of( "true", "string\ttrue" ), host.printed );
    // The test reads the newest entry of the static events list rather than index 0, so earlier
    // entries in that shared list don't affect the check.
    Pair<String, Bundle> event = FirebaseAnalytics.events.get( FirebaseAnalytics.events.size() - 1 );
    assertEquals( "level_start", event.first );
    // The Lua number 3 arrives in the Bundle as a double, so it is read with getDouble and zero
    // tolerance.
    assertEquals( 3.0, event.second.getDouble( "level" ), 0 );
    assertEquals( "hard", event.second.getString( "mode" ) );
    // club was set and then set to nil, so the map equality shows that nil removes the key and
    // leaves only team.
    assertEquals( Map.of( "team", "red" ), FirebaseAnalytics.userProperties );
    assertEquals( "u1", FirebaseAnalytics.userId );
  }
}
