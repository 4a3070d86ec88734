/*
 * Runs Lua games that set up several ad plugins with nothing loaded. It checks that every ready
 * query answers false and that each show call ends in its matching closed callback, or in none,
 * with the callback's arguments printed. Callbacks are delivered through _flushNativeCallbacks in
 * love.update. The ready line, printed while main.lua loads, therefore comes before any callback
 * line.
 */
package br.com.draderex.tpnads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class NothingLoadedTest
{
  @Test
  public void adXAppLovinAndChartboostShowNothingAndCloseAsWritten()
  {
    // Each closed callback shows the next ad, so the calls form one chain: chartboost
    // interstitial, chartboost rewarded, applovin, adx interstitial, then adx rewarded, whose
    // callback quits the game.
    LoveHost host = LoveHost.start( """
        local adx = require("plugin.tpnadxfactory").new()
        local applovin = require "plugin.tpnapplovin"
        local chartboost = require "plugin.tpnchartboost"
        adx.init{appId = "app", interstitialId = "inter"}
        applovin.init{incentivizedScreen = "shop"}
        chartboost.init{appId = "app", appSignature = "signature"}
        chartboost.registerInterstitialClosedCallback(function(...)
          print("chartboost interstitial closed", ...)
          chartboost.showIncentivizedInterstitial()
        end)
        chartboost.registerIncentivizedInterstitialLoadedCallback(function(...)
          print("chartboost rewarded loaded", ...)
          applovin.showIncentivized("shop")
          applovin.showInterstitial("menu")
        end)
        applovin.registerIncentivizedClosed(function(...) print("applovin rewarded closed", ...) end)
        applovin.registerInterstitialClosedCallback(function(...)
          print("applovin interstitial closed", ...)
          adx.showInterstitial("menu")
        end)
        adx.registerInterstitialClosedCallback(function(...)
          print("adx interstitial closed", ...)
          adx.showIncentivized("video")
        end)
        adx.registerIncentivizedClosed(function(...)
          print("adx rewarded closed", ...)
          love.event.quit()
        end)
        print(chartboost.hasInterstitialReady("menu"), chartboost.hasIncentivizedInterstitialReady())
        chartboost.showInterstitial("menu")
        function love.update() _flushNativeCallbacks() end
        """ );

    // True only if the chain reached the adx rewarded callback, the one that calls
    // love.event.quit.
    assertTrue( host.run() );
    // The lines follow the chain's order. The interstitial callbacks get the placement that was
    // shown, or nil when none was given. applovin.showIncentivized was called, yet no applovin
    // rewarded line is printed.
    assertEquals( List.of( "false\tfalse", "chartboost interstitial closed\tnil", "chartboost rewarded loaded\tfalse",
                           "applovin interstitial closed\tmenu", "adx interstitial closed\tmenu",
                           "adx rewarded closed\tnil\tfalse\ttrue" ),
                  host.printed );
  }

  @Test
  public void adColonyAdZoneAndAudienceNetworkShowNothingAndCloseAsWritten()
  {
    // All six show calls run at load, and heard counts the callbacks. The game quits ten frames
    // after the third callback, which gives any late callback time to print before the run ends.
    LoveHost host = LoveHost.start( """
        local colony = require "plugin.tpnadcolony"
        local zone = require "plugin.tpnadzone"
        local audience = require "plugin.tpnfacebookaudience"
        colony.init{appId = "app", interstitialZoneID = "zi", rewardedZoneID = "zr"}
        zone.init{interstitialIds = {menu = "z1"}, incentivizedIds = {shop = "z2"}, incentivizedScreen = "shop"}
        audience.init{}
        local heard, frames = 0, 0
        local function closed(name)
          return function(...) heard = heard + 1 print(name, ...) end
        end
        for name, ads in pairs{adcolony = colony, adzone = zone, audience = audience} do
          ads.registerInterstitialClosedCallback(closed(name .. " closed"))
          ads.registerVideoCallbacks(closed(name .. " video"), closed(name .. " video"))
        end
        colony.registerIncentivizedInterstitialClosedCallback(closed("adcolony rewarded closed"))
        zone.registerIncentivizedClosed(closed("adzone rewarded closed"))
        audience.registerIncentivizedClosed(closed("audience rewarded closed"))
        colony.showInterstitial("menu")
        colony.showIncentivizedInterstitial()
        zone.showInterstitial("menu")
        zone.showIncentivized("shop")
        audience.showInterstitial("p1")
        audience.showIncentivized("p2")
        print(colony.hasInterstitialReady("menu"), colony.hasIncentivizedInterstitialReady(),
              zone.hasInterstitialReady("menu"), audience.hasInterstitialReady("p1"))
        function love.update()
          _flushNativeCallbacks()
          if heard == 3 then frames = frames + 1 end
          if frames == 10 then love.event.quit() end
        end
        """ );

    // True only if three callbacks arrived and the ten frames after them passed.
    assertTrue( host.run() );
    // Only the colony interstitial and both audience callbacks fire. Zone, the colony rewarded
    // show and every video callback print nothing.
    assertEquals( List.of( "false\tfalse\tfalse\tfalse", "adcolony closed\tmenu", "audience closed\tp1",
                           "audience rewarded closed\tp2\tfalse\ttrue" ),
                  host.printed );
  }
}
