/*
 * Runs a Lua chain that saves, loads and deletes one object through the storage plugin. It checks
 * that bytes with an embedded zero survive the round trip and that both load and delete fail once
 * the object is gone.
 */
package plugin.firebase_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class StorageTest
{
  @Test
  public void savedObjectsAreLoadedUntilDeleted()
  {
    // In the Java text "a\\0b" becomes the Lua literal "a\0b", a three-byte string whose middle
    // byte is zero.
    LoveHost host = LoveHost.start( """
        storage = require "plugin.firebase_storage"
        storage.init()
        local steps = {
          function() storage.save("saves/s1.bin", "a\\0b", go) end,
          function(ok) print(ok) storage.load("saves/s1.bin", go) end,
          function(ok, bytes) print(ok, bytes == "a\\0b") storage.delete("saves/s1.bin", go) end,
          function(ok) print(ok) storage.load("saves/s1.bin", go) end,
          function(...) print(...) storage.delete("saves/s1.bin", go) end,
          function(...) print(...) go() end,
        }
        local i = 0
        function go(...)
          i = i + 1
          if steps[i] then steps[i](...) else love.event.quit() end
        end
        go()
        """ );

    assertTrue( host.run() );
    // Both the load and the delete after removal print this message, which gives the full gs
    // location of the saved path.
    String missing = "false\tObject does not exist at location gs://ufb2-local.appspot.com/saves/s1.bin.";
    assertEquals( List.of( "true", "true\ttrue", "true", missing, missing ), host.printed );
  }
}
