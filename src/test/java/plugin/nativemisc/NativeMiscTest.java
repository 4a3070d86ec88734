/*
 * Checks the native misc plugin from Lua games in four areas: device facts and installed-app
 * queries, banner height on three screen sizes, saving to the gallery with and without permission,
 * and sharing text or an image through a chooser. Results are read back from printed lines,
 * MediaStore content and the intents the activity started.
 */
package plugin.nativemisc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import br.com.draderex.love.LoveHost;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class NativeMiscTest
{
  @Test
  public void describesTheDeviceAndItsApps()
  {
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    // 2L << 30 is 2147483648 bytes, the value getDeviceMemoryTotal is expected to print.
    memory.totalMem = 2L << 30;
    Context app = RuntimeEnvironment.getApplication();
    // The memory info is set on the ActivityManager shadow before the game starts, so the plugin
    // reads it.
    shadowOf( (ActivityManager) app.getSystemService( Context.ACTIVITY_SERVICE ) ).setMemoryInfo( memory );
    LoveHost host = LoveHost.start( """
        local misc = require "plugin.nativemisc"
        print(misc.getDeviceModel(), misc.getAndroidApiLevel(), misc.getDeviceLanguage(), misc.getDeviceMemoryTotal())
        print(misc.hasAppInstalled("br.com.draderex.ufb2"), misc.hasAppInstalled("com.example.none"))
        love.event.quit()
        """ );

    assertTrue( host.run() );
    assertEquals( List.of( "robolectric\t35\ten\t2147483648", "true\tfalse" ), host.printed );
  }

  @Test
  public void bannerHeightFollowsTheScreenHeight()
  {
    List<String> heights = new ArrayList<>();
    // Each qualifier sets the screen width and height in dp at xhdpi, and a fresh host per screen
    // runs under that configuration.
    for ( String screen : new String[] { "w640dp-h400dp", "w960dp-h720dp", "w1280dp-h800dp" } ) {
      RuntimeEnvironment.setQualifiers( screen + "-xhdpi" );
      LoveHost host = LoveHost.start( "print(require('plugin.nativemisc').getBannerHeight()) love.event.quit()" );
      assertTrue( host.run() );
      heights.addAll( host.printed );
    }
    // Screen heights of 400, 720 and 800 dp give banner heights of 64, 100 and 180.
    assertEquals( List.of( "64", "100", "180" ), heights );
  }

  @Test
  public void saveToGalleryAsksForPermission() throws IOException
  {
    // The second save runs only after the first succeeds, so a denied run prints a single line.
    String game = """
        local misc = require "plugin.nativemisc"
        misc.saveToGallery("first", function(ok, message)
          print("first", ok, message)
          if not ok then love.event.quit() return end
          misc.saveToGallery("second", function(...) print("second", ...) love.event.quit() end)
        end)
        """;
    LoveHost host = LoveHost.start( game );
    // Set after start but before run, so the permission request made during the run is refused.
    host.denyPermissions = true;
    assertTrue( host.run() );
    assertEquals( List.of( "first\tfalse\tPermission denied." ), host.printed );

    host = LoveHost.start( game );
    assertTrue( host.run() );
    assertEquals( List.of( "first\ttrue\tnil", "second\ttrue" ), host.printed );
    // The saved images are read back by MediaStore ids 1 and 2, in the order they were saved.
    assertEquals( "first", read( ContentUris.withAppendedId( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1 ) ) );
    assertEquals( "second", read( ContentUris.withAppendedId( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2 ) ) );
  }

  @Test
  public void showActivityPopupSharesTextOrAnImage() throws IOException
  {
    File image = File.createTempFile( "score", ".png" );
    Files.writeString( image.toPath(), "image bytes" );
    // formatted puts the temp file's path into imagePath. The third call points at a missing file
    // and is expected to raise.
    LoveHost host = LoveHost.start( """
        local misc = require "plugin.nativemisc"
        misc.showActivityPopup{message = "Play UFB2", url = "https://example.com/ufb2"}
        misc.showActivityPopup{message = "My score", imagePath = "%s"}
        print(pcall(misc.showActivityPopup, {imagePath = "/no/such.png"}))
        love.event.quit()
        """.formatted( image ) );

    assertTrue( host.run() );
    // The error text wraps the FileNotFoundException from copying the image, so only part of it is
    // matched.
    assertTrue( host.printed.get( 0 ), host.printed.get( 0 ).matches(
        "false\t.*Unable to execute copy file: java.io.FileNotFoundException: /no/such.png.*" ) );
    // shared returns the most recently started activity first, so the image share comes out before
    // the text share even though it was started second.
    Intent picture = shared( host ), text = shared( host );
    assertEquals( List.of( "text/plain", "Play UFB2", "https://example.com/ufb2" ),
                  List.of( text.getType(), text.getStringExtra( Intent.EXTRA_SUBJECT ), text.getStringExtra( Intent.EXTRA_TEXT ) ) );
    Uri stream = picture.getParcelableExtra( Intent.EXTRA_STREAM, Uri.class );
    // The image is exposed as sharedImage.png under the file provider's shared path, and reading
    // it back through the content resolver returns the original bytes.
    assertEquals( "content://br.com.draderex.ufb2.fileprovider/shared/sharedImage.png", stream.toString() );
    assertEquals( "image/png", picture.getType() );
    assertEquals( "image bytes", read( stream ) );
  }

  /**
   * Returns the intent wrapped in the next chooser the activity started, and fails if that start
   * was not a chooser.
   */
  private static Intent shared( LoveHost host )
  {
    Intent chooser = shadowOf( host.controller.get() ).getNextStartedActivity(); // the latest first
    assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
    return chooser.getParcelableExtra( Intent.EXTRA_INTENT, Intent.class );
  }

  // Left open: Robolectric's close of a ParcelFileDescriptor needs java.io opened to it
  private static String read( Uri uri ) throws IOException
  {
    return new String( RuntimeEnvironment.getApplication().getContentResolver().openInputStream( uri ).readAllBytes() );
  }
}
