/*
 * A single Lua game drives the AdX plugin through a chain in which each callback starts the next
 * step: interstitial, rewarded video with its start and end callbacks, then a banner at location
 * 5. A hierarchy listener on the activity's root layout records every view added to it. From that
 * record, the test checks that the banner is an AdView aligned bottom right and that destroying it
 * leaves the layout empty. A second test shows that a rewarded request made before init closes
 * unrewarded.
 */
package plugin.tpnadxfactory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.com.draderex.love.LoveHost;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class AdXTest
{
  @Test
  public void interstitialRewardedVideoAndBannerAtItsPlace()
  {
    // create, unlike start, leaves the activity lifecycle to the test, so the listener can be
    // attached before the game begins.
    LoveHost host = LoveHost.create( """
        local adx = require("plugin.tpnadxfactory").new()
        adx.init{appId = "app", interstitialId = "inter"}
        adx.registerInterstitialAvailabilityChanged(function(...)
          print("interstitial available", ...)
          adx.showInterstitial("menu")
        end)
        adx.registerInterstitialClosedCallback(function(...)
          print("interstitial closed", ...)
          adx.cacheIncentivized("video")
        end)
        adx.registerIncentivizedAvailabilityChanged(function(...)
          print("rewarded available", ...)
          adx.showIncentivized("video")
        end)
        adx.registerVideoCallbacks(function() print("video started") end, function() print("video ended") end)
        adx.registerIncentivizedClosed(function(...)
          print("rewarded closed", ...)
          adx.prepareBanner("bar")
        end)
        adx.registerBannerAvailabilityChanged(function(...)
          print("banner available", ...)
          adx.showBanner("bar", 5)
          print(pcall(adx.showBanner, "bar", 5))
          adx.destroyShownBanner()
          print(pcall(adx.showBanner, "bar", 0))
          done = true
        end)
        adx.cacheInterstitial("menu")
        function love.update()
          if done then love.event.quit() end
          _flushNativeCallbacks()
        end
        """ );
    // The first child of the content view is the layout the banner is added to and later removed
    // from.
    ViewGroup layout = (ViewGroup) ( (ViewGroup) host.controller.get().findViewById( android.R.id.content ) ).getChildAt( 0 );
    final List<View> banners = new ArrayList<>();
    // Only additions are recorded; removals are ignored so that the destroyed banner stays in the
    // list for the layout checks below.
    layout.setOnHierarchyChangeListener( new ViewGroup.OnHierarchyChangeListener()
    {
      @Override
      public void onChildViewAdded( View parent, View child )
      {
        banners.add( child );
      }

      @Override
      public void onChildViewRemoved( View parent, View child )
      {
      }
    } );

    // The activity is started and resumed only after the listener is in place, so the banner's
    // addition cannot be missed.
    host.controller.start().resume();
    assertTrue( host.run() );
    // The second showBanner fails because a banner is already visible. After destroyShownBanner,
    // the third fails because no prepared banner remains. pcall turns each RuntimeException into
    // false plus its message.
    assertEquals( List.of( "interstitial available\tnil\ttrue", "interstitial closed\tnil",
                           "rewarded available\tvideo\ttrue", "rewarded closed\tvideo\ttrue\ttrue",
                           "video started", "video ended", "banner available\tbar\ttrue",
                           "false\tjava.lang.RuntimeException: Trying to show a banner, but we already have a visible banner.",
                           "false\tjava.lang.RuntimeException: Trying to show a banner, but we don't have a prepared banner." ),
                  host.printed );
    assertTrue( banners.get( 0 ) instanceof AdView );
    int[] rules = ( (RelativeLayout.LayoutParams) banners.get( 0 ).getLayoutParams() ).getRules();
    // Location 5 must set both the bottom and right parent-alignment rules on the AdView's layout
    // params.
    assertArrayEquals( new int[] { RelativeLayout.TRUE, RelativeLayout.TRUE },
                       new int[] { rules[RelativeLayout.ALIGN_PARENT_BOTTOM], rules[RelativeLayout.ALIGN_PARENT_RIGHT] } );
    // An empty layout shows that destroyShownBanner removed the view it had added.
    assertEquals( 0, layout.getChildCount() );
  }

  @Test
  public void rewardedShownBeforeInitClosesUnrewarded()
  {
    LoveHost host = LoveHost.start( """
        local adx = require("plugin.tpnadxfactory").new()
        adx.registerIncentivizedClosed(function(...)
          print("rewarded closed", ...)
          love.event.quit()
        end)
        adx.showIncentivized("video")
        function love.update() _flushNativeCallbacks() end
        """ );

    assertTrue( host.run() );
    // Without init, the close prints nil, false, true, where a normal close in the other test
    // printed video, true, true.
    assertEquals( List.of( "rewarded closed\tnil\tfalse\ttrue" ), host.printed );
  }
}
