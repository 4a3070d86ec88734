/*
 * Exposes Firebase Performance Monitoring traces to Lua as a module table with startTrace and
 * stopTrace functions that take a trace name. Started traces are kept in one static map keyed by
 * name, which every call shares. A name therefore has to be started before it can be stopped.
 */
package plugin.firebase_performance_monitoring;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.util.HashMap;
import java.util.Map;

public class LuaLoader implements JavaFunction {
    /**
     * Starting a name that is already in the map replaces its entry, so the earlier Trace can no
     * longer be stopped through this class.
     */
    private static Map<String, Trace> performanceTraces = new HashMap<String, Trace>();

    private static int startTrace(LuaState L) {
        // checkString raises a Lua error when argument 1 is not a string, so no trace is created
        // for a bad argument.
        startNewTrace(L.checkString(1));
        return 0;
    }

    public static void startNewTrace(String traceName) {
        Trace trace = FirebasePerformance.getInstance().newTrace(traceName);
        trace.start();
        performanceTraces.put(traceName, trace);
    }

    private static int stopTrace(LuaState L) {
        String traceName = L.checkString(1);
        // The name must have been started earlier. The entry stays in the map after stop, so
        // stopping the same name again reuses the same Trace.
        performanceTraces.get(traceName).stop();
        return 0;
    }

    public static void setPerformanceCollectionEnabled(boolean enabled) {
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(enabled);
    }

    @Override
    public int invoke( LuaState L ) {
        // The anonymous wrappers forward to the private static handlers so Lua can call them
        // through the module table built below.
        JavaFunction startTrace = new JavaFunction() {
            @Override
            public int invoke(LuaState L) { return startTrace(L); }
        };

        JavaFunction stopTrace = new JavaFunction() {
            @Override
            public int invoke(LuaState L) { return stopTrace(L); }
        };

        // Functions exposed to Lua by this plugin.
        ModuleFunction[] luaFunctions = new ModuleFunction[] {
            new ModuleFunction("startTrace", startTrace),
            new ModuleFunction("stopTrace", stopTrace)
        };

        // Push our plugin module table onto the Lua stack.
        return L.pushModuleTable(luaFunctions);
    }
}
