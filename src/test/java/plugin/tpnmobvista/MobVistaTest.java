/*
 * Drives plugin.tpnmobvista from Lua games and checks, by the printed lines, the callbacks for
 * caching and showing interstitial and rewarded units. Native callbacks run only when love.update
 * calls _flushNativeCallbacks, and each game quits from the last callback it expects.
 */
package plugin.tpnmobvista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class MobVistaTest
{
  @Test
  public void unitsLoadShowAndCloseAndAnUnloadedVideoClosesUnrewarded()
  {
    // The empty unit name is cached last and never becomes available. The game shows it anyway and
    // expects it to close at once, unrewarded but reported as shown, which ends the game.
    LoveHost host = LoveHost.start( """
        local ads = require "plugin.tpnmobvista"
        ads.init{appId = "app", appKey = "key"}
        ads.registerInterstitialAvailabilityChanged(function(unit, available)
          print("interstitial", unit, available)
          ads.showInterstitial(unit)
        end)
        ads.registerInterstitialClosedCallback(function(unit)
          print("interstitial closed", unit)
          ads.cacheIncentivized("r1")
        end)
        ads.registerIncentivizedAvailabilityChanged(function(unit, available)
          print("rewarded", unit, available)
          ads.showIncentivized(unit)
        end)
        ads.registerIncentivizedClosed(function(unit, rewarded, shown)
          print("rewarded closed", unit, rewarded, shown)
          if unit == "" then love.event.quit() else ads.cacheIncentivized("") end
        end)
        ads.cacheInterstitial("i1")
        function love.update() _flushNativeCallbacks() end
        """ );

    assertTrue( host.run() );
    // In the last two lines the empty unit name sits between two tabs: availability is false, and
    // the close has rewarded false and shown true.
    assertEquals( List.of( "interstitial\ti1\ttrue", "interstitial closed\ti1", "rewarded\tr1\ttrue",
                           "rewarded closed\tr1\ttrue\ttrue", "rewarded\t\tfalse", "rewarded closed\t\tfalse\ttrue" ),
                  host.printed );
  }

  @Test
  public void closeIsReportedForTheShownOfTwoCachedVideos()
  {
    // Both units are cached, and r1 is shown only once r2 is available. The close must therefore
    // name the unit that was shown, not the one loaded last.
    LoveHost host = LoveHost.start( """
        local ads = require "plugin.tpnmobvista"
        ads.init{appId = "app", appKey = "key"}
        ads.registerIncentivizedAvailabilityChanged(function(unit)
          if unit == "r2" then ads.showIncentivized("r1") end
        end)
        ads.registerIncentivizedClosed(function(...)
          print("rewarded closed", ...)
          love.event.quit()
        end)
        ads.cacheIncentivized("r1")
        ads.cacheIncentivized("r2")
        function love.update() _flushNativeCallbacks() end
        """ );

    assertTrue( host.run() );
    // There is exactly one close, for r1, and it is rewarded and shown.
    assertEquals( List.of( "rewarded closed\tr1\ttrue\ttrue" ), host.printed );
  }
}
