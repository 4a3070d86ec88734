/*
 * Deprecated interstitial operations: cache, check readiness, then show.
 */
package br.com.draderex.tpnads;

@Deprecated
public interface TPNIncentivizedInterstitialNetwork {
    void cacheIncentivizedInterstitial();

    boolean hasIncentivizedInterstitialReady();

    void showIncentivizedInterstitial();
}
