/* Stand-in for Firebase Performance Monitoring's Trace: keeps its start and stop times and logs them. */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
    public final String name;
    public long startMillis;
    public long stopMillis;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startMillis = SystemClock.elapsedRealtime();
        Log.i("FirebasePerformance", "trace " + name + " started at " + startMillis + " ms");
    }

    public void stop() {
        stopMillis = SystemClock.elapsedRealtime();
        Log.i("FirebasePerformance", "trace " + name + " stopped at " + stopMillis + " ms, after "
                + (stopMillis - startMillis) + " ms");
    }
}
