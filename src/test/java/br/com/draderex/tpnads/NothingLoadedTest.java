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

    assertTrue( host.run() );
    assertEquals( List.of( "false\tfalse", "chartboost interstitial closed\tnil", "chartboost rewarded loaded\tfalse",
                           "applovin interstitial closed\tmenu", "adx interstitial closed\tmenu",
                           "adx rewarded closed\tnil\tfalse\ttrue" ),
                  host.printed );
  }
}
