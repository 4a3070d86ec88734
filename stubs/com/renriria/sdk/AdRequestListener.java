/* Stand-in for AdZone's AdRequestListener: what happens to an AdRequest. */
package com.renriria.sdk;

public interface AdRequestListener {
    void OnLoaded(AdRequest request);

    void OnFailed(AdRequest request, AdZoneError error);

    void OnClicked(AdRequest request);

    void OnExpanded(AdRequest request);

    void OnCollapsed(AdRequest request);

    void OnShown(AdRequest request);

    void OnShowFailed(AdRequest request, AdZoneError error);
}
