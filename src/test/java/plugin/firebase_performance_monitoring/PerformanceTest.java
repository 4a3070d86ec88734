/*
 * Starts a named trace from Lua and stops it on the third update. It checks the recorded trace's
 * name and elapsed time, and that stopping a trace never started raises an error that pcall
 * catches.
 */
package plugin.firebase_performance_monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class PerformanceTest
{
  @Test
  public void aTraceKeepsItsTimesAndStoppingAnUnknownOneRaises()
  {
    LoveHost host = LoveHost.start( """
        local performance = require "plugin.firebase_performance_monitoring"
        performance.startTrace("level")
        local frames = 0
        function love.update()
          frames = frames + 1
          if frames == 3 then
            performance.stopTrace("level")
            print(pcall(performance.stopTrace, "menu"))
            love.event.quit()
          end
        end
        """ );

    assertTrue( host.run() );
    // The newest entry of the shared traces list is read, so earlier entries don't affect the
    // check.
    List<Trace> traces = FirebasePerformance.getInstance().traces;
    Trace trace = traces.get( traces.size() - 1 );
    assertEquals( "level", trace.name );
    assertTrue( trace.stopMillis - trace.startMillis >= 32 );
    assertEquals( 1, host.printed.size() );
    // The printed line is passed as the failure message, so a failing run shows the actual pcall
    // result.
    assertTrue( host.printed.get( 0 ), host.printed.get( 0 ).startsWith( "false\t" ) );
  }
}
