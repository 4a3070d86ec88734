/* Stand-in for Firebase Performance Monitoring: makes the traces and keeps them, with the collection setting. */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;

public final class FirebasePerformance {
    private static final FirebasePerformance instance = new FirebasePerformance();

    public final List<Trace> traces = new ArrayList<>();
    public boolean collectionEnabled = true;

    public static FirebasePerformance getInstance() {
        return instance;
    }

    public synchronized Trace newTrace(String name) {
        Trace trace = new Trace(name);
        traces.add(trace);
        return trace;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
