/*
 * One Lua game runs the Chartboost plugin with the interstitial cached before init and more games
 * shown right after init. From there, each callback triggers the next: rewarded cache and show,
 * more games again, then the back-key call and quit. The printed sequence pins down both the order
 * of the callbacks and the values they carry.
 */
package plugin.tpnchartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class ChartboostTest
{
  @Test
  public void interstitialAskedBeforeInitRewardedVideoMoreGamesAndBackKey()
  {
    LoveHost host = LoveHost.start( """
        local chartboost = require "plugin.tpnchartboost"
        chartboost.registerInterstitialLoadedCallback(function(...)
          print("interstitial loaded", ...)
          chartboost.showInterstitial("level")
        end)
        chartboost.registerInterstitialClosedCallback(function(...)
          print("interstitial closed", ...)
          chartboost.cacheIncentivizedInterstitial()
        end)
        chartboost.registerIncentivizedInterstitialLoadedCallback(function(...)
          print("rewarded loaded", ...)
          print(chartboost.hasIncentivizedInterstitialReady())
          chartboost.showIncentivizedInterstitial()
        end)
        chartboost.registerIncentivizedInterstitialClosedCallback(function(...)
          print("rewarded closed", ...)
          chartboost.showMoreGames()
        end)
        chartboost.registerMoreGamesFailCallback(function()
          print("more games failed")
          chartboost.enableMoreGamesCache()
        end)
        chartboost.registerMoreGamesClosedCallback(function()
          print("more games closed")
          chartboost.backKeyPressed()
          love.event.quit()
        end)
        chartboost.cacheInterstitial("level")
        chartboost.init{appId = "app", appSignature = "signature"}
        chartboost.showMoreGames()
        function love.update() _flushNativeCallbacks() end
        """ );

    // The first showMoreGames, made before anything is cached, fails first; its callback turns on
    // the more-games cache.
    assertTrue( host.run() );
    // The interstitial asked for before init still loads, and its close carries nil rather than
    // level. The second showMoreGames, from the rewarded close, ends in a closed callback instead
    // of a failure.
    assertEquals( List.of( "more games failed", "interstitial loaded\ttrue\tlevel", "interstitial closed\tnil",
                           "rewarded loaded\ttrue", "true", "rewarded closed\ttrue\ttrue", "more games closed" ),
                  host.printed );
  }
}
