package com.renriria.sdk;

import java.util.Map;

/**
 * Define an interface to call back the core/sdk
 */
public interface AdZoneCoreListener {
    void onCoreEvent(AdZoneCoreEvent event, Map<String, Object>data);
}
