/*
 * Lua games check the ad-zone plugin's init checks and its interstitial and rewarded flow. Each
 * key missing from init raises a NullPointerException that names the key. Video start and end
 * callbacks are counted, and the game quits only when the rewarded close has come and two videos
 * have ended. This way, a close that arrives before its video end cannot cut the run short. The
 * second test shows that ads requested for unconfigured zones still close and still end their
 * videos.
 */
package plugin.tpnadzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class AdZoneTest
{
  @Test
  public void initNeedsEachKeyThenAdsLoadShowAndCloseWithTheirVideos()
  {
    LoveHost host = LoveHost.start( """
        local ads = require "plugin.tpnadzone"
        local menu, shop = {menu = "z1"}, {shop = "z2"}
        print(pcall(ads.init, {incentivizedIds = shop, incentivizedScreen = "shop"}))
        print(pcall(ads.init, {interstitialIds = menu, incentivizedScreen = "shop"}))
        print(pcall(ads.init, {interstitialIds = menu, incentivizedIds = shop}))
        ads.init{interstitialIds = menu, incentivizedIds = shop, incentivizedScreen = "shop"}
        local started, ended, done = 0, 0, false
        ads.registerVideoCallbacks(function() started = started + 1 end, function() ended = ended + 1 end)
        ads.registerInterstitialAvailabilityChanged(function(screen, available)
          print("interstitial", screen, available, ads.hasInterstitialReady(screen))
          ads.showInterstitial(screen)
        end)
        ads.registerInterstitialClosedCallback(function(screen)
          print("interstitial closed", screen, ads.hasInterstitialReady(screen))
          ads.cacheIncentivized("any")
        end)
        ads.registerIncentivizedAvailabilityChanged(function(screen, available)
          print("rewarded", screen, available)
          ads.showIncentivized(screen)
        end)
        ads.registerIncentivizedClosed(function(screen, rewarded, shown)
          print("rewarded closed", screen, rewarded, shown)
          done = true
        end)
        ads.cacheInterstitial("menu")
        function love.update()
          _flushNativeCallbacks()
          if done and ended == 2 then
            print("videos", started, ended)
            love.event.quit()
          end
        end
        """ );

    // The rewarded request is made for any, yet the rewarded events report shop, the
    // incentivizedScreen given to init.
    assertTrue( host.run() );
    // The three init errors come first because pcall raises them during the calls, before any ad
    // callback is flushed. videos 2 2 counts one start and one end for each of the two shown ads.
    assertEquals( List.of( "false\tjava.lang.NullPointerException: Missing interstitialIds",
                           "false\tjava.lang.NullPointerException: Missing incentivizedIds",
                           "false\tjava.lang.NullPointerException: Missing incentivizedScreen",
                           "interstitial\tmenu\ttrue\ttrue", "interstitial closed\tmenu\tfalse",
                           "rewarded\tshop\ttrue", "rewarded closed\tshop\ttrue\ttrue", "videos\t2\t2" ),
                  host.printed );
  }

  @Test
  public void aFailedShowStillClosesAndEndsItsVideo()
  {
    LoveHost host = LoveHost.start( """
        local ads = require "plugin.tpnadzone"
        ads.init{interstitialIds = {menu = "z1"}, incentivizedIds = {}, incentivizedScreen = "shop"}
        local ended, done = 0, false
        ads.registerVideoCallbacks(function() end, function() ended = ended + 1 end)
        ads.registerInterstitialAvailabilityChanged(function(screen, available)
          ads.showInterstitial(screen)
        end)
        ads.registerInterstitialClosedCallback(function(screen)
          print("interstitial closed", screen)
          ads.cacheIncentivized("any")
        end)
        ads.registerIncentivizedAvailabilityChanged(function(screen, available)
          ads.showIncentivized(screen)
        end)
        ads.registerIncentivizedClosed(function(screen, rewarded, shown)
          print("rewarded closed", screen, rewarded, shown)
          done = true
        end)
        ads.cacheInterstitial("shop")
        function love.update()
          _flushNativeCallbacks()
          if done and ended == 2 then love.event.quit() end
        end
        """ );

    // Quitting needs ended == 2, so a passing run shows that both failed ads still fired their
    // video-end callback.
    assertTrue( host.run() );
    // shop has no interstitial zone and incentivizedIds is empty, yet both requests close. The
    // rewarded close reports neither rewarded nor shown, and the availability callbacks print
    // nothing here.
    assertEquals( List.of( "interstitial closed\tshop", "rewarded closed\tshop\tfalse\tfalse" ), host.printed );
  }
}
