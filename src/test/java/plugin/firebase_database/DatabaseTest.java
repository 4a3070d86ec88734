/*
 * Runs a Lua chain against the realtime database plugin in which each write's completion callback
 * starts the next step. Meanwhile, value and child watches on t1/scores print every change they
 * hear. The test checks the exact order of those watch events, that the second pushed key sorts
 * after the first, that a Lua array comes back with its length, and that removing an already
 * removed watch id raises.
 */
package plugin.firebase_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class DatabaseTest
{
  @Test
  public void writesPushesAndWatchesAnswerAsTheCodeSays()
  {
    // Each step runs when the previous write completes; the watches print what they hear in between
    LoveHost host = LoveHost.start( """
        db = require "plugin.firebase_database"
        local steps = {
          function() db.writeValue({"t1", "scores"}, {ann = 10}, go) end,
          function(err) print(err)
            value = db.addValueWatch({"t1", "scores"}, function(ok, v) print("value", ok, v and v.ann, v and v.bob) end)
            child = db.addChildWatch({"t1", "scores"}, print)
            db.writeValue({"t1", "scores", "bob"}, 5, go) end,
          function() db.writeValue({"t1", "scores", "ann"}, 11, go) end,
          function() db.writeValue({"t1", "scores"}, {bob = 5}, go) end,
          function() db.writeValue({"t1", "scores", "bob"}, nil, go) end,
          function() db.removeWatch(value) db.removeWatch(child) db.writeValue({"t1", "scores", "cy"}, {1, 2}, go) end,
          function() db.pushAndWriteValue({"t1", "chat"}, "hi", go) end,
          function(key) first = key db.pushAndWriteValue({"t1", "chat"}, "ho", go) end,
          function(key, err) print(first < key, err)
            db.addValueWatch({"t1"}, function(ok, v) print(v.chat[first], v.chat[key], #v.scores.cy) go() end) end,
          function() print(pcall(db.removeWatch, value)) go() end,
        }
        local i = 0
        function go(...)
          i = i + 1
          if steps[i] then steps[i](...) else love.event.quit() end
        end
        go()
        """ );

    assertTrue( host.run() );
    // The value watch prints ok and the ann and bob fields. The child watch prints the event kind,
    // key, value and previous sibling key, as in "added bob 5 ann". Writing {bob = 5} over the
    // whole node yields "removed ann" and then a value without ann.
    assertEquals( List.of( "nil", "value\ttrue\t10\tnil", "added\tann\t10\tnil", "added\tbob\t5\tann",
                           "value\ttrue\t10\t5", "changed\tann\t11\tnil", "value\ttrue\t11\t5", "removed\tann\t11",
                           "value\ttrue\tnil\t5", "removed\tbob\t5", "value\ttrue\tnil\tnil", "true\tnil",
                           "hi\tho\t2" ),
                  host.printed.subList( 0, 13 ) );
    // value was removed in the sixth step, so its id no longer resolves; pcall turns the resulting
    // exception into the fourteenth printed line instead of stopping the game.
    assertTrue( "an unknown id raises", host.printed.get( 13 ).startsWith( "false\tjava.lang.NullPointerException" ) );
  }
}
