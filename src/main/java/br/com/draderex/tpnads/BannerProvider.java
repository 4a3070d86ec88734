/*
 * Contract for supplying a View that shows a banner for a given location.
 */
package br.com.draderex.tpnads;

import android.support.annotation.NonNull;
import android.view.View;

public interface BannerProvider {
    @NonNull public View prepareBannerView(@NonNull final String location);
}
