/*
 * Adapts the AppTracker interstitial SDK to the TPN ad-network contract. init reads the app id
 * from the bundle and, on the UI thread, registers a listener and starts an AppTracker session.
 * cacheInterstitial asks AppTracker to cache a placement, and showInterstitial shows it only when
 * AppTracker reports it ready. Listener callbacks are forwarded to the interstitial wrapper
 * created in addWrappers, so that wrapper must exist before any show call or SDK callback arrives.
 */
package plugin.tpnleadbolt;

import android.os.Bundle;

import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.track.AppTracker;

public class LuaLoader extends TPNAdNetwork implements
		TPNInterstitialNetwork {
	
	private InterstitialWrapper interstitialWrapper;
	private String appId;
	private String screen;
	
	@Override
	protected void init (Bundle variables){
		// Bundle.getString gives null when the key is absent, and that null is passed on to
		// startSession.
		appId = variables.getString("appId");
		TPNEnvironment.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppTracker.setModuleListener(new LeadboltListener());
				AppTracker.startSession(TPNEnvironment.getActivity(), appId, AppTracker.ENABLE_AUTO_CACHE);
			}
		});
	}
	
	@Override
	protected void addWrappers () {
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
	}

	@Override
	public void showInterstitial(String screen) {
		// When nothing is cached, closed is reported at once, so the caller still gets an end
		// signal.
		if (hasInterstitialReady(screen)) {
			AppTracker.loadModule(TPNEnvironment.getActivity(), screen);
		} else {
			interstitialWrapper.notifyInterstitialClosed();
		}
	}

	@Override
	public void cacheInterstitial(final String screen) {
		this.screen = screen;
		TPNEnvironment.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppTracker.loadModuleToCache(TPNEnvironment.getActivity(), screen);
			}
		});
	}

	@Override
	public boolean hasInterstitialReady(String screen) {
		return AppTracker.isAdReady(screen);
	}
	
	class LeadboltListener implements AppModuleListener {
		@Override
		public void onModuleClicked(String placement) {
			interstitialWrapper.notifyClicked();
		}

		@Override
		public void onModuleCached(String placement) {
			// Passes true with the placement name to signal a successful load.
			interstitialWrapper.notifyInterstitialLoaded(true, placement);
		}

		@Override
		public void onModuleClosed(String placement) {
			interstitialWrapper.notifyInterstitialClosed();
		}

		@Override
		public void onModuleFailed(String placement, String error, boolean cached) {
			// A failure while caching counts as a failed load; otherwise the shown ad is treated as closed
			if (cached)
				interstitialWrapper.notifyInterstitialLoaded(false, placement);
			else
				interstitialWrapper.notifyInterstitialClosed();
		}

		/**
		 * Load and video-finish events are deliberately ignored, since the wrapper is only told
		 * about caching, clicks and closing.
		 */
		@Override
		public void onModuleLoaded(String placement) {}

		@Override
		public void onMediaFinished(boolean videoEngaged) {}
	}

}
