/* Stand-in for Audience Network's Ad: an ad of a placement. */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
