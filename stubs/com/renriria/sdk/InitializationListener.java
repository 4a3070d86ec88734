/* Stand-in for AdZone's InitializationListener: the outcome of AdZone.Start. */
package com.renriria.sdk;

public interface InitializationListener {
    void onSuccess();

    void onFailure(AdZoneError error);
}
