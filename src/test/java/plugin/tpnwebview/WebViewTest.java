/*
 * Checks the native views of plugin.tpnwebview under Robolectric. A Lua game puts a WebView and
 * its close button into the activity's RelativeLayout, as children 0 and 1. The tests inspect that
 * layout, drive the WebViewClient and the button by hand, and read back what the game printed.
 */
package plugin.tpnwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import br.com.draderex.love.LoveActivity;
import br.com.draderex.love.LoveHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith( RobolectricTestRunner.class )
public class WebViewTest
{
  @Test
  public void aLoadedPageStartsForTheListenerAndTheCloseButtonRemovesBoth()
  {
    // The views are read right after start returns, so the game's main chunk has already made
    // them. love.event.quit is called only from the page-started listener.
    LoveHost host = LoveHost.start( """
        local webview = require "plugin.tpnwebview"
        webview.newWebView(10, 20, 300, 200, function(url) print("started", url) love.event.quit() end, {x = 40, y = 30})
        webview.webViewLoadRequest("https://example.com/news")
        """ );
    RelativeLayout layout = host.controller.get().getContentView();
    WebView web = (WebView) layout.getChildAt( 0 );
    // Child 1 is the close button, placed by margins taken from the x and y of the options table.
    RelativeLayout.LayoutParams button = (RelativeLayout.LayoutParams) layout.getChildAt( 1 ).getLayoutParams();
    assertBox( web, 10, 20, 300, 200 );
    assertEquals( List.of( 40, 30 ), List.of( button.leftMargin, button.topMargin ) );
    assertEquals( "https://example.com/news", shadowOf( web ).getLastLoadedUrl() );

    // onPageStarted is called by hand because Robolectric loads no page, and the listener receives
    // the URL.
    shadowOf( web ).getWebViewClient().onPageStarted( web, "https://example.com/news", null );
    // Clicking the close button clears the whole layout and destroys the WebView. The listener's
    // print is checked only after run.
    layout.getChildAt( 1 ).performClick();
    assertEquals( 0, layout.getChildCount() );
    assertTrue( shadowOf( web ).wasDestroyCalled() );
    assertTrue( host.run() );
    assertEquals( List.of( "started\thttps://example.com/news" ), host.printed );
  }

  @Test
  public void negativeSizesFillTheScreenWithoutButtonThenItMovesAndRemovesItself()
  {
    // Unlike the other tests, this one starts and resumes the activity by hand below, so
    // love.update has not yet run when the layout is first read. An x and y of -1 leave the close
    // button out.
    LoveHost host = LoveHost.create( """
        local webview = require "plugin.tpnwebview"
        webview.newWebView(0, 0, -1, -1, print, {x = -1, y = -1})
        function love.update()
          webview.webViewSetBoundingBox(5, 6, 100, 50)
          webview.webViewRemoveSelf()
          love.event.quit()
        end
        """ );
    RelativeLayout layout = host.controller.get().getContentView();
    WebView web = (WebView) layout.getChildAt( 0 );
    // A width and height of -1 become MATCH_PARENT.
    assertEquals( ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().width );
    assertEquals( ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().height );
    assertEquals( 2, layout.getChildCount() ); // with the splash

    // Resuming lets love.update run once: it moves and resizes the view, removes it and quits. The
    // child count of 0 afterwards shows the splash has gone as well.
    host.controller.start().resume();
    assertTrue( host.run() );
    assertBox( web, 5, 6, 100, 50 );
    assertEquals( 0, layout.getChildCount() );
  }

  @Test
  public void anIntentLinkOpensAMatchingAppElseItsFallback()
  {
    LoveHost host = LoveHost.start( """
        require("plugin.tpnwebview").newWebView(0, 0, 300, 200, print, {x = 0, y = 0})
        """ );
    LoveActivity activity = host.controller.get();
    // An activity is registered that handles VIEW for the reader scheme with the default and
    // browsable categories, so that an intent link can open it.
    ComponentName reader = new ComponentName( "com.example.reader", "com.example.reader.Main" );
    ShadowPackageManager packages = shadowOf( activity.getPackageManager() );
    packages.addActivityIfNotPresent( reader );
    IntentFilter filter = new IntentFilter( Intent.ACTION_VIEW );
    filter.addCategory( Intent.CATEGORY_DEFAULT );
    filter.addCategory( Intent.CATEGORY_BROWSABLE );
    filter.addDataScheme( "reader" );
    packages.addIntentFilterForActivity( reader, filter );
    RelativeLayout layout = activity.getContentView();
    WebView web = (WebView) layout.getChildAt( 0 );
    WebViewClient client = shadowOf( web ).getWebViewClient();

    // S.browser_fallback_url holds the percent-encoded URL that the WebView loads when no app
    // matches.
    String fallback = ";S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fbook;end";
    assertTrue( client.shouldOverrideUrlLoading( web, "intent://book/1#Intent;scheme=reader" + fallback ) );
    assertEquals( "reader://book/1", shadowOf( activity ).getNextStartedActivity().getDataString() );
    assertEquals( 1, layout.getChildCount() ); // the close button is taken away
    // With scheme writer no app matches, so no activity starts and the decoded fallback URL is
    // loaded instead.
    assertTrue( client.shouldOverrideUrlLoading( web, "intent://book/1#Intent;scheme=writer" + fallback ) );
    assertNull( shadowOf( activity ).getNextStartedActivity() );
    assertEquals( "https://example.com/book", shadowOf( web ).getLastLoadedUrl() );
    // end stops the host, since this game never quits by itself.
    host.end();
  }

  /**
   * getX and getY return floats while layout sizes are ints, so x and y are floats here to make
   * the two lists compare equal.
   */
  private static void assertBox( WebView web, float x, float y, int width, int height )
  {
    assertEquals( List.of( x, y, width, height ),
                  List.of( web.getX(), web.getY(), web.getLayoutParams().width, web.getLayoutParams().height ) );
  }
}
