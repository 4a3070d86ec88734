/*
 * Runs a Lua game against plugin.tpnsupersonic and checks that a rewarded video becomes available
 * after init with no cache call. It also checks that an interstitial for the menu placement loads,
 * shows and closes before the rewarded video is shown. Each callback starts the next step, and
 * native callbacks run only when love.update flushes them.
 */
package plugin.tpnsupersonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class SupersonicTest
{
  @Test
  public void interstitialAndRewardedVideoShowCloseAndReward()
  {
    LoveHost host = LoveHost.start( """
        local ads = require "plugin.tpnsupersonic"
        ads.init{userId = "player", appKey = "key"}
        ads.registerIncentivizedInterstitialAvailabilityChangedCallback(function(available)
          print("rewarded available", available, ads.hasIncentivizedInterstitialReady())
          ads.cacheInterstitial("menu")
        end)
        ads.registerInterstitialLoadedCallback(function(...)
          print("interstitial loaded", ...)
          print(ads.hasInterstitialReady("menu"))
          ads.showInterstitial("menu")
        end)
        ads.registerInterstitialClosedCallback(function(...)
          print("interstitial closed", ...)
          ads.showIncentivizedInterstitial()
        end)
        ads.registerIncentivizedInterstitialClosedCallback(function(...)
          print("rewarded closed", ...)
          print(ads.hasIncentivizedInterstitialReady())
          love.event.quit()
        end)
        function love.update() _flushNativeCallbacks() end
        """ );

    assertTrue( host.run() );
    // Rewarded readiness is true when the video becomes available and false after its close. The
    // interstitial loaded callback gets true and no second value, and its close gets nil.
    assertEquals( List.of( "rewarded available\ttrue\ttrue", "interstitial loaded\ttrue\tnil", "true",
                           "interstitial closed\tnil", "rewarded closed\ttrue\ttrue", "false" ),
                  host.printed );
  }
}
