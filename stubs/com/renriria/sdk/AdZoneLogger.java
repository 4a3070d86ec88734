/* Stand-in for AdZone's AdZoneLogger: writes to the Android log. */
package com.renriria.sdk;

import android.util.Log;

class AdZoneLogger {
    private static final AdZoneLogger shared = new AdZoneLogger();

    static AdZoneLogger sharedLogger() {
        return shared;
    }

    void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
