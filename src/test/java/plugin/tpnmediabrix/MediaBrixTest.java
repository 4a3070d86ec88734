/*
 * Runs Lua games under Robolectric against plugin.tpnmediabrix and checks the order and arguments
 * of its ad callbacks through the lines each game prints. Each game registers its callbacks and
 * then starts a cache. Queued native callbacks run only when love.update calls
 * _flushNativeCallbacks, so each callback runs on a game frame. The chain of callbacks ends in
 * love.event.quit, which lets host.run return.
 */
package plugin.tpnmediabrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import com.mediabrix.android.api.MediabrixAPI;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class MediaBrixTest
{
  @Test
  public void interstitialAndIncentivizedZonesLoadShowAndClose()
  {
    // Each step starts only from the callback of the step before: the interstitial is cached,
    // loaded, shown and closed, and only then is the rewarded ad cached, loaded, shown and closed.
    // That keeps the printed order fixed, and the has...Ready calls show readiness falling once an
    // ad is shown.
    LoveHost host = LoveHost.start( """
        local ads = require "plugin.tpnmediabrix"
        ads.init{appId = "app", interstitialZone = "zi", incentivizedZone = "zr"}
        ads.registerInterstitialLoadedCallback(function(loaded, screen)
          print("interstitial loaded", loaded, screen, ads.hasInterstitialReady())
          ads.showInterstitial()
        end)
        ads.registerInterstitialClosedCallback(function(screen)
          print("interstitial closed", screen, ads.hasInterstitialReady())
          ads.cacheIncentivizedInterstitial()
        end)
        ads.registerIncentivizedInterstitialLoadedCallback(function(loaded)
          print("rewarded loaded", loaded, ads.hasIncentivizedInterstitialReady())
          ads.showIncentivizedInterstitial()
        end)
        ads.registerIncentivizedInterstitialClosedCallback(function(rewarded, shown)
          print("rewarded closed", rewarded, shown, ads.hasIncentivizedInterstitialReady())
          love.event.quit()
        end)
        ads.cacheInterstitial()
        function love.update() _flushNativeCallbacks() end
        """ );

    assertTrue( host.run() );
    // print joins its arguments with tabs and writes nil for absent ones. The interstitial loaded
    // callback gets true and no screen, readiness reads true before the show and false after it,
    // and the rewarded close gets rewarded true and shown true.
    assertEquals( List.of( "interstitial loaded\ttrue\tnil\ttrue", "interstitial closed\tnil\tfalse",
                           "rewarded loaded\ttrue\ttrue", "rewarded closed\ttrue\ttrue\tfalse" ),
                  host.printed );
  }

  @Test
  public void anIncentivizedAdClosedBeforeItsEndIsNotRewarded()
  {
    // This is set before the game starts, so the first rewarded ad shown closes early and the one
    // cached after it plays to its end.
    MediabrixAPI.getInstance().closeNextAdEarly();
    LoveHost host = LoveHost.start( """
        local ads = require "plugin.tpnmediabrix"
        ads.init{appId = "app", interstitialZone = "zi", incentivizedZone = "zr"}
        local shows = 0
        ads.registerIncentivizedInterstitialLoadedCallback(function(loaded)
          ads.showIncentivizedInterstitial()
        end)
        ads.registerIncentivizedInterstitialClosedCallback(function(rewarded, shown)
          print("rewarded closed", rewarded, shown)
          shows = shows + 1
          if shows == 1 then ads.cacheIncentivizedInterstitial() else love.event.quit() end
        end)
        ads.cacheIncentivizedInterstitial()
        function love.update() _flushNativeCallbacks() end
        """ );

    assertTrue( host.run() );
    // The early close reports rewarded false but shown true, and the second close reports true for
    // both.
    assertEquals( List.of( "rewarded closed\tfalse\ttrue", "rewarded closed\ttrue\ttrue" ), host.printed );
  }
}
