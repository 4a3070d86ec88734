/* Stand-in for Vungle's VungleAdEventListener: the events of the placements. */
package com.vungle.publisher;

public interface VungleAdEventListener {
    void onAdEnd(String placementID, boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onAdStart(String placementID);

    void onAdAvailabilityUpdate(String placementID, boolean isAdAvailable);

    void onUnableToPlayAd(String placementID, String reason);
}
