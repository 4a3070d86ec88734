/*
 * Runs Lua games against plugin.tpnvungle and checks placement availability, video start and end,
 * and the close callbacks, both with incentivized placements and without them.
 */
package plugin.tpnvungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class VungleTest
{
  @Test
  public void placementsAvailableShownAndClosedWithTheReward()
  {
    // inter is listed only as a placement, while reward is listed both as a placement and as
    // incentivized. The rewarded close shows the same placement again while shown is true, so the
    // second show of an already shown ad must close unshown and unrewarded for the game to end.
    LoveHost host = LoveHost.start( """
        local ads = require "plugin.tpnvungle"
        ads.init{appId = "app", placementIds = {"inter", "reward"}, incentivizedPlacementIds = {"reward"}}
        ads.registerVideoCallbacks(function() print("started") end, function() print("ended") end)
        ads.registerInterstitialAvailabilityChanged(function(id, available)
          print("interstitial", id, available, ads.hasInterstitialReady(id))
          ads.showInterstitial(id)
        end)
        ads.registerInterstitialClosedCallback(function(id)
          print("interstitial closed", id, ads.hasInterstitialReady(id))
          ads.cacheIncentivized("reward")
        end)
        ads.registerIncentivizedAvailabilityChanged(function(id, available)
          print("rewarded", id, available)
          ads.showIncentivized(id)
        end)
        ads.registerIncentivizedClosed(function(id, rewarded, shown)
          print("rewarded closed", id, rewarded, shown)
          if shown then ads.showIncentivized(id) else love.event.quit() end
        end)
        ads.cacheInterstitial("inter")
        function love.update() _flushNativeCallbacks() end
        """ );

    assertTrue( host.run() );
    // Interstitial readiness reads true before the show and false after it, and each video that is
    // shown prints started and ended before its close.
    assertEquals( List.of( "interstitial\tinter\ttrue\ttrue", "started", "ended", "interstitial closed\tinter\tfalse",
                           "rewarded\treward\ttrue", "started", "ended", "rewarded closed\treward\ttrue\ttrue",
                           "rewarded closed\treward\tfalse\tfalse" ),
                  host.printed );
  }

  @Test
  public void interstitialsWorkWithNoIncentivizedPlacements()
  {
    // No incentivizedPlacementIds are given, yet the interstitial alone must still load, show and
    // close.
    LoveHost host = LoveHost.start( """
        local ads = require "plugin.tpnvungle"
        ads.init{appId = "app", placementIds = {"inter"}}
        ads.registerInterstitialAvailabilityChanged(function(id, available)
          print("interstitial", id, available)
          ads.showInterstitial(id)
        end)
        ads.registerInterstitialClosedCallback(function(id)
          print("interstitial closed", id)
          love.event.quit()
        end)
        ads.cacheInterstitial("inter")
        function love.update() _flushNativeCallbacks() end
        """ );

    assertTrue( host.run() );
    assertEquals( List.of( "interstitial\tinter\ttrue", "interstitial closed\tinter" ), host.printed );
  }
}
