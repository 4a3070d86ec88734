package com.renriria.sdk;

/**
 * Various events passed by AdZone Core to the AdZone SDK
 */
public enum AdZoneCoreEvent {
    LOADSUCCESS("loadsuccess"),
    LOADFAILURE("loadfailure"),
    LOADADSUCCESS("loadadsuccess"),
    LOADADFAILURE("loadadfailure");

    private final String eventName;
    AdZoneCoreEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return this.eventName;
    }
}
