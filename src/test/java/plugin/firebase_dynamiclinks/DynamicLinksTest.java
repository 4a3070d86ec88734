/*
 * Starts the same Lua game with and without a VIEW intent. It checks that the dynamic links plugin
 * passes the opening URL unchanged to the init callback, and calls nothing when the app opened
 * without a link.
 */
package plugin.firebase_dynamiclinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import br.com.draderex.love.LoveHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class DynamicLinksTest
{
  /**
   * The game quits on its tenth update, which gives fetchDeeplink those frames to answer before
   * the printed lines are read.
   */
  private static final String GAME = """
      local links = require "plugin.firebase_dynamiclinks"
      links.init(function(link) print("link " .. link) end)
      links.fetchDeeplink()
      local frames = 0
      function love.update()
        frames = frames + 1
        if frames == 10 then love.event.quit() end
      end
      """;

  @Test
  public void theLinkThatOpenedTheAppReachesTheCallback()
  {
    LoveHost host = LoveHost.start( GAME, new Intent( Intent.ACTION_VIEW, Uri.parse( "https://ufb2.page.link/cup?id=7" ) ) );
    assertTrue( host.run() );
    assertEquals( List.of( "link https://ufb2.page.link/cup?id=7" ), host.printed );
  }

  @Test
  public void openedWithoutALinkTheCallbackIsNotCalled()
  {
    LoveHost host = LoveHost.start( GAME );
    assertTrue( host.run() );
    assertEquals( List.of(), host.printed );
  }
}
