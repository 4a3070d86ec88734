/*
 * Runs a Lua game against plugin.tpnunityads with two placements and checks the callbacks for
 * calls made before init and after it, video start and end, and a rewarded placement shown twice.
 */
package plugin.tpnunityads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class UnityAdsTest
{
  @Test
  public void placementsReadyShownAndFinishedThoseNotReadyClosedAtOnce()
  {
    // The property names both placements the game uses and is set before LoveHost.start runs the
    // game.
    System.setProperty( "unityads.placements", "video,rewardedVideo" );
    // The show and the cache happen before init, and the first two printed lines show they are
    // answered at once: the interstitial closes and the rewarded placement reports not ready.
    LoveHost host = LoveHost.start( """
        local ads = require "plugin.tpnunityads"
        ads.registerVideoCallbacks(function() print("started") end, function() print("ended") end)
        ads.registerInterstitialAvailabilityChanged(function(id, ready)
          print("interstitial", id, ready)
          if ready then ads.showInterstitial(id) end
        end)
        ads.registerInterstitialClosedCallback(function(id) print("interstitial closed", id) end)
        ads.registerIncentivizedAvailabilityChanged(function(id, ready)
          print("rewarded", id, ready)
          if ready then ads.showIncentivized(id) end
        end)
        ads.registerIncentivizedClosed(function(id, rewarded, shown)
          print("rewarded closed", id, rewarded, shown)
          if rewarded then ads.showIncentivized(id) else love.event.quit() end
        end)
        ads.showInterstitial("video")
        ads.cacheIncentivized("rewardedVideo")
        ads.init{appId = "game", incentivizedPlacementIds = {"rewardedVideo"}}
        function love.update() _flushNativeCallbacks() end
        """ );

    assertTrue( host.run() );
    // After init both placements become ready and are shown, each printing started and ended. The
    // first rewarded close is rewarded, so the game shows the ad again, and the second close
    // reports rewarded false, which quits the game.
    assertEquals( List.of( "interstitial closed\tvideo", "rewarded\trewardedVideo\tfalse", "interstitial\tvideo\ttrue",
                           "rewarded\trewardedVideo\ttrue", "started", "ended", "started", "ended",
                           "interstitial closed\tvideo", "rewarded closed\trewardedVideo\ttrue\ttrue",
                           "rewarded closed\trewardedVideo\tfalse\ttrue" ),
                  host.printed );
  }
}
