/*
 * Points the firestore plugin at a JSON file of documents through the firebase.firestore system
 * property, then runs a Lua chain of fetches and watches over it. Each request is a table whose
 * onSuccess is go or print and whose onError is print. Fetches and watches on the missing bob
 * document answer with nil data.
 */
package plugin.firebase_firestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class FirestoreTest
{
  @Test
  public void documentsAreFetchedAndWatchedAsTheServerHasThem() throws Exception
  {
    File server = File.createTempFile( "firestore", ".json" );
    // The key players/ann is a collection and document pair. There is no players/bob entry, so
    // fetching it yields nil data with isFromCache false.
    Files.writeString( server.toPath(), "{\"players/ann\": {\"name\": \"Ann\", \"level\": 3, \"items\": [\"sword\"]}}" );
    System.setProperty( "firebase.firestore", server.getPath() );

    LoveHost host = LoveHost.start( """
        fs = require "plugin.firebase_firestore"
        local function doc(path, onSuccess, notify)
          return {documentPath = path, onSuccess = onSuccess, onError = print, notifyMetadataChanges = notify}
        end
        local steps = {
          function() fs.fetchDocument(doc({"players", "ann"}, go)) end,
          function(data, meta) print(data.name, data.level, data.items[1], meta.hasPendingWrites, meta.isFromCache)
            fs.fetchDocument(doc({"players", "bob"}, go)) end,
          function(data, meta) print(data, meta.isFromCache)
            fs.abortFetchDocument(fs.fetchDocument(doc({"players", "ann"}, print)))
            fs.removeDocumentWatch(fs.addDocumentWatch(doc({"players", "ann"}, print)))
            print(pcall(fs.fetchDocument, doc({"players"}, print)))
            watch = fs.addDocumentWatch(doc({"players", "ann"}, go, true)) end,
          function(data, meta) print(data.name, meta.isFromCache) fs.removeDocumentWatch(watch)
            fs.addDocumentWatch(doc({"players", "bob"}, go)) end,
          function(data, meta) print(data, meta) go() end,
        }
        local i = 0
        function go(...)
          i = i + 1
          if steps[i] then steps[i](...) else love.event.quit() end
        end
        go()
        """ );

    assertTrue( host.run() );
    // The aborted fetch and the watch removed right after adding never print. The one-element path
    // fails the document-path check inside pcall. The final "nil\tnil" comes from the watch on the
    // missing bob document.
    assertEquals( List.of( "Ann\t3\tsword\tfalse\tfalse", "nil\tfalse",
                           "false\tjava.lang.AssertionError: Path {\"players\" Is not a document path. Aborting.",
                           "Ann\tfalse", "nil\tnil" ),
                  host.printed );
  }
}
