/*
 * Lua games test the Facebook plugin, built on a shared prelude that dumps every fbconnect event
 * with sorted keys and runs a list of steps. The first test covers a request without a token,
 * login, token fields, three dialog kinds, argument errors and logout. It also covers app events,
 * checked against AppEventsLogger.logged, and a deferred link when none is set. The second test
 * parses a deferred link. It then shows dialogs cancelled by the host, dialogs with no logged-in
 * user, and a cancelled login.
 */
package plugin.tpnfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import com.facebook.appevents.AppEventsLogger;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class FacebookTest
{
  // Prints each fbconnect event (the user's id as USER, other ids as #); steps[n + 1] runs once n events came
  private static final String GAME = """
      local fb = require "plugin.tpnfacebook"
      local uid, events, ran, steps = "USER", 0, -1
      local function dump(v)
        if type(v) ~= "table" then return tostring(v) end
        local keys, out = {}, {}
        for k in pairs(v) do keys[#keys + 1] = k end
        table.sort(keys)
        for _, k in ipairs(keys) do out[#out + 1] = k .. "=" .. dump(v[k]) end
        return "{" .. table.concat(out, " ") .. "}"
      end
      fb.setFBConnectListener(function(event)
        events = events + 1
        print((dump(event):gsub(uid, "USER"):gsub("%d%d%d%d%d%d+", "#")))
      end)
      function love.update()
        if events > ran and steps[events + 1] then
          ran = events
          steps[events + 1]()
        end
      end
      """;

  @Test
  public void loginRequestsDialogsLogoutAndAppEvents()
  {
    // The appended steps table assigns the local steps declared in GAME, because both texts form
    // one chunk. ran starts at -1, so step one runs at zero events, and each later step waits for
    // the event the previous step caused.
    LoveHost host = LoveHost.start( GAME + """
        steps = {
          function()
            print(fb.getCurrentAccessToken(), fb.hasAccessToken())
            fb.request("me", "GET", {})
          end,
          function() fb.login({"public_profile", "email"}, false) end,
          function()
            local token = fb.getCurrentAccessToken()
            uid = token.userId
            table.sort(token.grantedPermissions)
            print(dump(token.grantedPermissions), dump(token.declinedPermissions), token.appId, #token.token > 0,
                  fb.hasAccessToken())
            fb.request("/me", "GET", {fields = "id"})
          end,
          function() fb.showDialog("requests", {to = {"u2", "u3"}, message = "Play!", filter = "APP_USERS"}) end,
          function() fb.showDialog("app_invites", {appLinkURL = "https://example.com/app"}) end,
          function() fb.showDialog("feed", {link = "https://example.com"}) end,
          function()
            print(pcall(fb.request, "me", "PUT", {}))
            print(pcall(fb.showDialog, "requests", {filter = "FRIENDS"}))
            fb.logout()
            print("after logout", fb.hasAccessToken())
            fb.initAppEvents()
            local names, params = fb.getPreDefinedEvents(), fb.getEventParameters()
            fb.track(names.achievedLevel, {[params.level] = "3"})
            fb.trackWithValue(names.spentCredits, 20, {[params.contentId] = "sword"})
            fb.logPurchase(0.99, "USD")
            fb.fetchDeferredAppLink(function(...)
              print("deferred link", select("#", ...))
              love.event.quit()
            end)
          end,
        }
        """ );

    assertTrue( host.run() );
    List<String> printed = host.printed;
    // Before login, the request fails with an error event rather than a Lua error. After login,
    // uid is replaced by USER in every dump, so the /me response and the feed post id print
    // without real ids.
    assertEquals( List.of(
        "nil\tfalse",
        "{_errorCode=104 _errorMessage=An access token is required to request this resource. _subErrorCode=-1 "
        + "isError=true name=fbconnect response=Log in to Facebook and try again. type=request}",
        "{name=fbconnect phase=login type=session}",
        "{1=email 2=public_profile}\t{}\t000000000000000\ttrue\ttrue",
        "{name=fbconnect response={\"id\":\"USER\"} type=request}",
        "{name=fbconnect requestId=# response={1=u2 2=u3} type=dialog}",
        "{name=fbconnect response={didComplete=true} type=dialog}",
        "{name=fbconnect response=USER_# type=dialog}" ), printed.subList( 0, 8 ) );
    // Only the end of each error message is matched; whatever comes before it is left open.
    assertTrue( printed.get( 8 ), printed.get( 8 ).matches( "false\t.*Unsupported HTTP Method: PUT" ) );
    assertTrue( printed.get( 9 ), printed.get( 9 ).matches( "false\t.*unsupported filter FRIENDS" ) );
    // The logout event prints before after logout, so the listener runs within fb.logout. With no
    // deferred link configured, the callback receives zero values.
    assertEquals( List.of( "{name=fbconnect phase=logout type=session}", "after logout\tfalse", "deferred link\t0" ),
                  printed.subList( 10, printed.size() ) );
    // The three calls are logged in call order, and trackWithValue's 20 appears as the double
    // 20.0.
    assertEquals( List.of( "fb_mobile_level_achieved {fb_level=3}", "fb_mobile_spent_credits 20.0 {fb_content_id=sword}",
                           "purchase 0.99 USD" ), AppEventsLogger.logged );
  }

  @Test
  public void cancelledScreensAndDialogsWithoutAUser()
  {
    // The property supplies the deferred link only to this game. finally clears it so that the
    // next game sees no link, even if an assertion fails.
    System.setProperty( "facebook.deferredAppLink", "ufb2://open/level?id=3#top" );
    try {
      // the user completes the login, and the token outlives the game
      LoveHost host = LoveHost.start( GAME + """
          steps = {
            function() fb.login({"public_profile"}, true) end,
            function() fb.fetchDeferredAppLink(function(link) print(dump(link)) love.event.quit() end) end,
          }
          """ );
      assertTrue( host.run() );
      // The link is split into scheme, host, path, query and fragment, and original keeps the
      // whole string.
      assertEquals( List.of( "{name=fbconnect phase=login type=session}", "{fragment=top host=open "
                             + "original=ufb2://open/level?id=3#top path=/level query=id=3 scheme=ufb2}" ), host.printed );
    }
    finally {
      System.clearProperty( "facebook.deferredAppLink" );
    }

    // Step one runs at 0 events and fires three dialogs, making events 1 to 3; the nil entries
    // skip events 1 and 2. Step four runs at 3, and its logout and three dialogs make events 4 to
    // 7. The login runs at 7, and quit runs at 8.
    LoveHost host = LoveHost.start( GAME + """
        local function dialogs()
          fb.showDialog("requests", {message = "Play!"})
          fb.showDialog("app_invites", {appLinkURL = "https://example.com/app"})
          fb.showDialog("feed", {link = "https://example.com"})
        end
        steps = {
          function() print(fb.hasAccessToken()) dialogs() end, nil, nil,
          function() fb.logout() dialogs() end, nil, nil, nil,
          function() fb.login({"public_profile"}, false) end,
          love.event.quit,
        }
        """ );
    // With cancelScreens set, every dialog and the login below come back cancelled instead of
    // completed.
    host.cancelScreens = true;
    assertTrue( host.run() );
    String cancelled = "{name=fbconnect response=User cancelled type=dialog userCancelled=true}";
    // The first true shows that the earlier game's token survived. With that token, requests and
    // feed cancel with a User cancelled response, while app_invites cancels with no response.
    // After logout, requests and feed report that no user is logged in, and app_invites cannot
    // show.
    assertEquals( List.of(
        "true", cancelled, "{name=fbconnect type=dialog userCancelled=true}", cancelled,
        "{name=fbconnect phase=logout type=session}",
        "{isError=true name=fbconnect response=No Facebook user is logged in type=dialog}",
        "{isError=true name=fbconnect response=Can't show dialog. type=dialog}",
        "{isError=true name=fbconnect response=No Facebook user is logged in type=dialog}",
        "{name=fbconnect phase=loginCancelled type=session}" ), host.printed );
  }
}
