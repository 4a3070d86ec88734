/*
 * Two Lua games exercise the Leadbolt plugin's interstitial load and close callbacks. The first
 * caches menu and shows it, shows again with nothing cached, then caches an empty placement whose
 * load fails and quits the game. The second checks that two caches requested back to back each
 * report their own placement. love.update flushes native callbacks into Lua.
 */
package plugin.tpnleadbolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class LeadboltTest
{
  @Test
  public void cachedInterstitialShowsAndClosesShownWithNothingCachedClosesAFailedCacheIsNotLoaded()
  {
    LoveHost host = LoveHost.start( """
        local ads = require "plugin.tpnleadbolt"
        ads.init{appId = "app"}
        ads.registerInterstitialLoadedCallback(function(loaded, placement)
          print("loaded", loaded, placement, ads.hasInterstitialReady("menu"))
          if loaded then ads.showInterstitial(placement) else love.event.quit() end
        end)
        local closed = 0
        ads.registerInterstitialClosedCallback(function(placement)
          closed = closed + 1
          print("closed", placement, ads.hasInterstitialReady("menu"))
          if closed == 1 then ads.showInterstitial("menu") else ads.cacheInterstitial("") end
        end)
        ads.cacheInterstitial("menu")
        function love.update() _flushNativeCallbacks() end
        """ );

    assertTrue( host.run() );
    // Each close carries nil as its placement, and menu is no longer ready after the first show.
    // Showing again with nothing cached still closes. The empty-placement cache reports loaded
    // false with a nil placement.
    assertEquals( List.of( "loaded\ttrue\tmenu\ttrue", "closed\tnil\tfalse", "closed\tnil\tfalse",
                           "loaded\tfalse\tnil\tfalse" ),
                  host.printed );
  }

  @Test
  public void twoCachesInARowCacheEachItsOwnPlacement()
  {
    LoveHost host = LoveHost.start( """
        local ads = require "plugin.tpnleadbolt"
        ads.init{appId = "app"}
        local loads = 0
        ads.registerInterstitialLoadedCallback(function(loaded, placement)
          print("loaded", loaded, placement)
          loads = loads + 1
          if loads == 2 then love.event.quit() end
        end)
        ads.cacheInterstitial("menu")
        ads.cacheInterstitial("shop")
        function love.update() _flushNativeCallbacks() end
        """ );

    assertTrue( host.run() );
    // Both loads arrive in request order with their own names, so the second cache does not
    // replace the first one's placement.
    assertEquals( List.of( "loaded\ttrue\tmenu", "loaded\ttrue\tshop" ), host.printed );
  }
}
