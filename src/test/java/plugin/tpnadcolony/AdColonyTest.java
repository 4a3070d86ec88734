/*
 * Robolectric tests run Lua games against the AdColony plugin and compare every printed line with
 * an expected sequence. Each registered Lua callback starts the next request: interstitial load,
 * show and close, then rewarded cache, show and close. love.update flushes queued native callbacks
 * so that they reach Lua between frames. The second test expires all ads partway through the run,
 * to check that readiness turns false and that showing the expired interstitial still ends in a
 * close.
 */
package plugin.tpnadcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import com.adcolony.sdk.AdColony;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class AdColonyTest
{
  @Test
  public void interstitialAndRewardedLoadShowAndClose()
  {
    // Lists zr as a rewarded zone, matching the rewardedZoneID the game passes to init; the
    // rewarded readiness expected below relies on it.
    System.setProperty( "adcolony.rewardedZones", "zr" );
    LoveHost host = LoveHost.start( """
        local ads = require "plugin.tpnadcolony"
        ads.init{appId = "app", interstitialZoneID = "zi", rewardedZoneID = "zr"}
        ads.registerInterstitialLoadedCallback(function(loaded, screen)
          print("interstitial loaded", loaded, screen, ads.hasInterstitialReady(screen))
          ads.showInterstitial(screen)
        end)
        ads.registerInterstitialClosedCallback(function(screen)
          print("interstitial closed", screen, ads.hasInterstitialReady(screen))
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
        ads.cacheInterstitial("menu")
        function love.update() _flushNativeCallbacks() end
        """ );

    assertTrue( host.run() );
    // Each ad reads ready inside its loaded callback and not ready inside its close callback. The
    // rewarded close reports both rewarded and shown as true.
    assertEquals( List.of( "interstitial loaded\ttrue\tmenu\ttrue", "interstitial closed\tmenu\tfalse",
                           "rewarded loaded\ttrue\ttrue", "rewarded closed\ttrue\ttrue\tfalse" ),
                  host.printed );
  }

  @Test
  public void expiredAdsAreNoLongerReadyAndShowingTheInterstitialCloses()
  {
    LoveHost host = LoveHost.start( """
        local ads = require "plugin.tpnadcolony"
        ads.init{appId = "app", interstitialZoneID = "zi", rewardedZoneID = "zr"}
        ads.registerInterstitialAvailabilityChanged(function(screen, available)
          print("interstitial", screen, available, ads.hasInterstitialReady(screen))
          ads.showInterstitial(screen)
        end)
        ads.registerIncentivizedInterstitialAvailabilityChangedCallback(function(available)
          print("rewarded", available, ads.hasIncentivizedInterstitialReady())
        end)
        ads.registerInterstitialClosedCallback(function(screen)
          print("interstitial closed", screen)
          love.event.quit()
        end)
        ads.cacheInterstitial("menu")
        ads.cacheIncentivizedInterstitial()
        function love.update() _flushNativeCallbacks() end
        """ );

    // The game runs for a while before expiry; the expected output holds no availability line from
    // this stretch.
    host.run( 10 );
    AdColony.expireAds();
    // After expiry both ads report unavailable, and showing the expired interstitial still
    // delivers a close, which quits the game.
    assertTrue( host.run() );
    assertEquals( List.of( "interstitial\tmenu\tfalse\tfalse", "rewarded\tfalse\tfalse", "interstitial closed\tmenu" ),
                  host.printed );
  }
}
