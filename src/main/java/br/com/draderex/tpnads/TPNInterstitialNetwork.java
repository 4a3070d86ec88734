/*
 * Interstitial ads of one network, cached, checked and shown by location string.
 */
package br.com.draderex.tpnads;

public interface TPNInterstitialNetwork {
    void showInterstitial(String location);

    void cacheInterstitial(String location);

    boolean hasInterstitialReady(String location);
}
