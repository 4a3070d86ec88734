/*
 * Cache and show operations for ads, keyed by ad unit id.
 */
package br.com.draderex.tpnads;

import android.support.annotation.NonNull;

public interface TPNIncentivizedNetwork {
    void cacheIncentivized(@NonNull String adUnitId);

    void showIncentivized(@NonNull String adUnitId);
}
