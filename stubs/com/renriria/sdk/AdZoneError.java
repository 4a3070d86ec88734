/* Stand-in for AdZone's AdZoneError: why a request or a show failed. */
package com.renriria.sdk;

public class AdZoneError {
    private final String message;

    AdZoneError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
