/* Stand-in for MobVista's InterstitialListener: what the MVInterstitialHandler stand-in tells of its ad. */
package com.mobvista.msdk.out;

public interface InterstitialListener {
    void onInterstitialShowSuccess();

    void onInterstitialShowFail(String errorMsg);

    void onInterstitialLoadSuccess();

    void onInterstitialLoadFail(String errorMsg);

    void onInterstitialClosed();

    void onInterstitialAdClick();
}
