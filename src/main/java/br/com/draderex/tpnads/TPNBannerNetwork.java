/*
 * Banner operations keyed by ad unit id: prepare, show at a placement, destroy.
 */
package br.com.draderex.tpnads;

import android.support.annotation.NonNull;

public interface TPNBannerNetwork {
    void prepareBanner(@NonNull String adUnitId);

    void showBanner(@NonNull String adUnitId, int placement);

    void destroyShownBanner();
}
