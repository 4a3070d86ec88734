/*
 * Checks that plugin.tpnpersistence stores and retrieves strings, booleans and numbers by key,
 * that a table is not stored and reads back as nil, and that reading a key again gives the same
 * value.
 */
package plugin.tpnpersistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class PersistenceTest
{
  @Test
  public void storedKeysAreRetrievedAgainAndOtherTypesAreNotStored()
  {
    LoveHost host = LoveHost.start( """
        local persistence = require "plugin.tpnpersistence"
        persistence.storeKey("name", "Ann")
        persistence.storeKey("sound", false)
        persistence.storeKey("score", 12.5)
        persistence.storeKey("level", {})
        print(persistence.retrieveKey("name"), persistence.retrieveKey("sound"),
              persistence.retrieveKey("score"), persistence.retrieveKey("level"))
        print(persistence.retrieveKey("name"))
        love.event.quit()
        """ );

    assertTrue( host.run() );
    // 12.5 keeps its fraction, and false comes back as a boolean rather than as nil.
    assertEquals( List.of( "Ann\tfalse\t12.5\tnil", "Ann" ), host.printed );
  }
}
