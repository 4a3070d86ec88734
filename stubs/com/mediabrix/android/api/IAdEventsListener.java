/* Stand-in for MediaBrix's IAdEventsListener: what the MediabrixAPI stand-in tells of a zone. */
package com.mediabrix.android.api;

public interface IAdEventsListener {
    void onAdClosed(String zoneId);

    void onAdReady(String zoneId);

    void onAdUnavailable(String zoneId);

    void onAdShown(String zoneId);

    void onAdClicked(String zoneId);

    void onAdRewardConfirmation(String zoneId);

    void onStarted(String zoneId);
}
