/* Stand-in for Leadbolt's AppModuleListener: what the AppTracker stand-in tells of a placement. */
package com.apptracker.android.listener;

public interface AppModuleListener {
    void onModuleClicked(String placement);

    void onModuleCached(String placement);

    void onModuleClosed(String placement);

    void onModuleFailed(String placement, String error, boolean cached);

    void onModuleLoaded(String placement);

    void onMediaFinished(boolean videoEngaged);
}
