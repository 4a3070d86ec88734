/*
 * One Lua game chains the Audience Network plugin's interstitial and rewarded placements: each
 * availability callback shows its ad, and each close starts the next cache. A final cache with an
 * empty placement name is reported unavailable, and that report ends the game.
 */
package plugin.tpnfacebookaudience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class AudienceNetworkTest
{
  @Test
  public void placementsLoadShowAndCloseAndAFailedLoadIsUnavailable()
  {
    LoveHost host = LoveHost.start( """
        local ads = require "plugin.tpnfacebookaudience"
        ads.init{}
        ads.registerInterstitialAvailabilityChanged(function(placement, available)
          print("interstitial", placement, available, ads.hasInterstitialReady(placement))
          ads.showInterstitial(placement)
        end)
        ads.registerInterstitialClosedCallback(function(placement)
          print("interstitial closed", placement, ads.hasInterstitialReady(placement))
          ads.cacheIncentivized("p2")
        end)
        ads.registerIncentivizedAvailabilityChanged(function(placement, available)
          print("rewarded", placement, available)
          if available then ads.showIncentivized(placement) else love.event.quit() end
        end)
        ads.registerIncentivizedClosed(function(placement, rewarded, shown)
          print("rewarded closed", placement, rewarded, shown)
          ads.cacheIncentivized("")
        end)
        ads.cacheInterstitial("p1")
        function love.update() _flushNativeCallbacks() end
        """ );

    assertTrue( host.run() );
    // An ad reads ready when it becomes available and not ready after its close. The empty
    // placement prints as an empty field between two tabs.
    assertEquals( List.of( "interstitial\tp1\ttrue\ttrue", "interstitial closed\tp1\tfalse", "rewarded\tp2\ttrue",
                           "rewarded closed\tp2\ttrue\ttrue", "rewarded\t\tfalse" ),
                  host.printed );
  }
}
