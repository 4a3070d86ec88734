/*
 * Robolectric tests drive Lua games through LoveHost to check that turning the activity indicator
 * on shows a progress dialog. Pausing and resuming the activity hide the dialog and bring it back
 * only while the indicator is still on. A game that ends with the indicator on must not stop the
 * next game from running.
 */
package plugin.tpnactivityindicator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import br.com.draderex.love.LoveHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith( RobolectricTestRunner.class )
public class ActivityIndicatorTest
{
  @Test
  public void theProgressDialogShowsAndHidesAndComesBackOnResumeOnlyWhileOn()
  {
    LoveHost host = LoveHost.create( """
        local indicator = require "plugin.tpnactivityindicator"
        indicator.setActivityIndicator(true)
        function love.update() indicator.setActivityIndicator(false) end
        """ );
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The game is created with the indicator already on, so the dialog shows before the controller
    // has started the activity.
    assertTrue( dialog.isShowing() );
    assertNotNull( dialog.findViewById( R.id.progressBar ) );
    // Pausing hides the dialog even though the indicator is still on; the next resume must bring
    // it back.
    host.controller.start().resume().pause();
    assertFalse( dialog.isShowing() );
    host.controller.resume();
    assertTrue( dialog.isShowing() );

    // Running gives love.update the chance to turn the indicator off, and after that a pause and
    // resume must leave the dialog hidden.
    host.run( 1 );
    assertFalse( dialog.isShowing() );
    host.controller.pause().resume();
    assertFalse( dialog.isShowing() );
    host.end();
  }

  @Test
  public void aGameEndedWithTheIndicatorOnLetsTheNextGameResume()
  {
    LoveHost.create( "require('plugin.tpnactivityindicator').setActivityIndicator(true)" ).end();
    // The second game only quits, so a true result shows it was not held up by the first game's
    // leftover dialog.
    assertTrue( LoveHost.start( "love.event.quit()" ).run() );
  }
}
