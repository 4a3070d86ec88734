/*
 * One Lua game checks that the AppLovin plugin's init rejects a table without incentivizedScreen.
 * It then chains interstitial cache, show and close into a rewarded cache, show and close through
 * registered callbacks. love.update flushes native callbacks into Lua.
 */
package plugin.tpnapplovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class AppLovinTest
{
  @Test
  public void initNeedsTheIncentivizedScreenThenInterstitialAndRewardedVideo()
  {
    LoveHost host = LoveHost.start( """
        local applovin = require "plugin.tpnapplovin"
        print(pcall(applovin.init, {}))
        applovin.init{incentivizedScreen = "shop"}
        applovin.registerInterstitialAvailabilityChanged(function(...)
          print("interstitial available", ...)
          print(applovin.hasInterstitialReady("menu"))
          applovin.showInterstitial("menu")
        end)
        applovin.registerInterstitialClosedCallback(function(...)
          print("interstitial closed", ...)
          applovin.cacheIncentivized("video")
        end)
        applovin.registerIncentivizedAvailabilityChanged(function(...)
          print("rewarded available", ...)
          applovin.showIncentivized("video")
        end)
        applovin.registerIncentivizedClosed(function(...)
          print("rewarded closed", ...)
          love.event.quit()
        end)
        applovin.cacheInterstitial("menu")
        function love.update() _flushNativeCallbacks() end
        """ );

    assertTrue( host.run() );
    // The interstitial close carries nil instead of menu. The rewarded events report shop, the
    // incentivizedScreen from init, rather than the video screen passed to cacheIncentivized and
    // showIncentivized.
    assertEquals( List.of( "false\tjava.lang.NullPointerException: Missing incentivizedScreen",
                           "interstitial available\tmenu\ttrue", "true", "interstitial closed\tnil",
                           "rewarded available\tshop\ttrue", "rewarded closed\tshop\ttrue\ttrue" ),
                  host.printed );
  }
}
