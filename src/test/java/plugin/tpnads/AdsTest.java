/*
 * Short Lua games check the ads plugin's advertising id and banner location table. The id must be
 * 36 lowercase hex digits and dashes, and it must be the same in two separate games. Once the
 * device limits ad tracking, the id must be nil. The six banner names must map to 0 through 5.
 */
package plugin.tpnads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class AdsTest
{
  /**
   * The shared game prints the id once and quits, so printed holds exactly one line for each run.
   */
  private static final String GAME = """
      local ads = require "plugin.tpnads"
      print(ads.getAdvertisingId())
      love.event.quit()
      """;

  @Test
  public void advertisingIdIsKeptForTheInstallUnlessTrackingIsLimited()
  {
    LoveHost first = LoveHost.start( GAME );
    assertTrue( first.run() );
    LoveHost second = LoveHost.start( GAME );
    assertTrue( second.run() );
    assertTrue( first.printed.get( 0 ), first.printed.get( 0 ).matches( "[0-9a-f-]{36}" ) );
    // Two separate games print the same id, so it is kept for the install rather than made anew
    // each run.
    assertEquals( first.printed, second.printed );

    // The user opts out of ads personalization in the device's Google settings
    AdvertisingIdClient.setLimitAdTracking( RuntimeEnvironment.getApplication(), true );
    LoveHost limited = LoveHost.start( GAME );
    assertTrue( limited.run() );
    // With tracking limited, Lua receives nil, which print writes as the text nil.
    assertEquals( List.of( "nil" ), limited.printed );
  }

  @Test
  public void bannerLocationsNumberTheSixPlaces()
  {
    LoveHost host = LoveHost.start( """
        local locations = require("plugin.tpnads").bannerLocations
        for _, name in ipairs{"topLeft", "topCenter", "topRight", "bottomLeft", "bottomCenter", "bottomRight"} do
          print(name, locations[name])
        end
        love.event.quit()
        """ );

    assertTrue( host.run() );
    assertEquals( List.of( "topLeft\t0", "topCenter\t1", "topRight\t2", "bottomLeft\t3", "bottomCenter\t4",
                           "bottomRight\t5" ), host.printed );
  }
}
