/*
 * Keeps banner views prepared per location and shows at most one of them at a time. prepareBanner
 * builds a view on the UI thread and stores it under its location. showBanner moves that view into
 * displayedView and adds it to the activity. destroyShownBanner removes it again. Calls must run
 * prepare, show, destroy in that order, or a RuntimeException is thrown.
 */
package br.com.draderex.tpnads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BannerHelper implements TPNBannerNetwork
{
    /**
     * A second prepareBanner for the same location replaces the earlier view.
     */
    @NonNull private Map<String, View> preparedViews = Collections.synchronizedMap(new HashMap<String, View>());
    /**
     * Null while no banner is shown; both show and destroy check it.
     */
    @Nullable private View displayedView;
    @NonNull private BannerProvider bannerProvider;

    public BannerHelper(@NonNull BannerProvider bannerProvider)
    {
        this.bannerProvider = bannerProvider;
    }

    @Override
    public void prepareBanner(@NonNull final String location)
    {
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preparedViews.put(location, bannerProvider.prepareBannerView(location));
            }
        });
    }

    @Override
    public void showBanner(@NonNull final String location, final int viewPosition)
    {
        if (displayedView != null) {
            throw new RuntimeException("Trying to show a banner, but we already have a visible banner.");
        }

        final View viewToDisplay = preparedViews.get(location);

        if (viewToDisplay == null) {
            throw new RuntimeException("Trying to show a banner, but we don't have a prepared banner.");
        }

        // Removing the entry means each prepared view is shown once; showing that location again
        // needs a new prepareBanner.
        displayedView = viewToDisplay;
        preparedViews.remove(location);

        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TPNEnvironment.getActivity().addView(viewToDisplay, viewPosition);
            }
        });
    }

    @Override
    public void destroyShownBanner()
    {
        if (displayedView == null) {
            throw new RuntimeException("Trying to destroy a banner, but we don't have a visible banner.");
        }

        // The runnable keeps this local copy because the field is cleared before the runnable
        // runs.
        final View viewToRemove = displayedView;
        displayedView = null;

        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TPNEnvironment.getActivity().removeView(viewToRemove);
            }
        });
    }

    public void onDestroy()
    {
        // Only drops references; a shown view stays attached to the activity.
        preparedViews.clear();
        displayedView = null;
    }
}
