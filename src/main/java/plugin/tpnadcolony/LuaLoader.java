/*
 * Plugs the AdColony SDK into an ad-network framework as both an interstitial and a
 * rewarded-interstitial provider. init reads the app and zone IDs from a Bundle and configures the
 * SDK on the UI thread, and addWrappers creates the two wrappers through which every result is
 * reported. Each cache call requests an ad with a fresh listener. On a fill, that listener stores
 * the ad and sets a ready flag, which the show and has methods read; it also reports loads,
 * closes, expiries and clicks to the matching wrapper. The outcome of a rewarded view arrives
 * separately through a reward listener registered once during configuration.
 */
package plugin.tpnadcolony;

import android.os.Bundle;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedInterstitialNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork {

	private String appId;
	private String interstitialZoneID;
	private String rewardedZoneID;
	private InterstitialWrapper interstitialWrapper;
	private IncentivizedInterstitialWrapper incentivizedWrapper;

	/**
	 * One slot serves every screen: a later fill replaces the stored ad, and hasAd is not keyed by
	 * screen.
	 */
	private AdColonyInterstitial ad;
	private boolean hasAd = false;

	private AdColonyInterstitial rwAd;
	private boolean hasRewardedAd = false;


	/**
	 * The SDK answers asynchronously through RewardListener, and hasRewardedAd stays false until
	 * its onRequestFilled runs.
	 */
	public void cacheIncentivizedInterstitial() {
		AdColony.requestInterstitial(rewardedZoneID,
				new RewardListener());
	}

	/**
	 * When no rewarded ad is ready this does nothing, whereas showInterstitial reports a close at
	 * once.
	 */
	public void showIncentivizedInterstitial() {
		if(hasIncentivizedInterstitialReady()){
			rwAd.show();
		}
	}

	public boolean hasIncentivizedInterstitialReady() {
		return hasRewardedAd;
	}

	@Override
	public void cacheInterstitial(String screen) {
		AdColony.requestInterstitial(interstitialZoneID,
				new InterstitialListener(screen));
	}

	@Override
	public void showInterstitial(String screen) {
		if(hasInterstitialReady(screen)){
			ad.show();
		}else{
			// With nothing to show, the wrapper is told at once that the screen closed.
			interstitialWrapper.notifyClosed(screen);
		}
	}

	@Override
	public boolean hasInterstitialReady(String screen) {
		// The screen argument is ignored because a single flag covers every screen.
		return hasAd;
	}

	@Override
	protected void init(Bundle parameters) {
                // Bundle.getString yields null for an absent key; these values are read later by
                // configure and by the cache methods.
                appId = parameters.getString("appId");
		interstitialZoneID = parameters.getString("interstitialZoneID");
		rewardedZoneID = parameters.getString("rewardedZoneID");

		TPNEnvironment.runOnUiThread(new Runnable() {
			public void run() {
				AdColonyAppOptions options = new AdColonyAppOptions().setGDPRConsentString("0").setGDPRRequired(true);
				// The app ID and both zone IDs are passed to configure together, and the reward
				// listener is set globally here rather than per request.
				AdColony.configure( TPNEnvironment.getActivity(), options, appId, rewardedZoneID, interstitialZoneID );

				AdColony.setRewardListener(new IncentivizedInterstitialListener());
			}
		});

	}

	@Override
	protected void addWrappers() {
		interstitialWrapper = new InterstitialWrapper(this);
		wrappers.add(interstitialWrapper);

		incentivizedWrapper = new IncentivizedInterstitialWrapper(this);
		wrappers.add(incentivizedWrapper);
	}

	@Override public void onCreate() { }
	@Override public void onStart() { }
	@Override public void onResume() { }
	@Override public void onPause() { }
	@Override public void onStop() { }

	/**
	 * Logs every SDK callback under the AdColony tag with a per-listener prefix, and maps audio
	 * start and stop to the network's video start and end notifications.
	 */
	private class BaseAdListener extends AdColonyInterstitialListener {

		private final String logPrefix;

		BaseAdListener(String logPrefix) {
			this.logPrefix = logPrefix;
		}

		protected void log(String message) {
			Log.i("AdColony", logPrefix+" "+ message);
		}

		public void onRequestFilled(AdColonyInterstitial ad) {
			log("onRequestFilled");
		}

		// This is called when no ad could be loaded for the zone.
		public void onRequestNotFilled(AdColonyZone zone) {
			log("onRequestNotFilled for zone "+ zone.toString());
		}

		// This is called when an ad has started.
		public void onOpened(AdColonyInterstitial ad) {
			log("onOpened");
		}

		// This is called when the ad has closed.
		public void onClosed(AdColonyInterstitial ad) {
			log("onClosed");
		}

		// The ad is about to expire.
		public void onExpiring(AdColonyInterstitial ad) {
			log("onExpiring");
		}

		//This is called when the user has been redirected out of the application.
		public void onLeftApplication(AdColonyInterstitial ad) {
			log("onLeftApplication");
		}

		//This is called when the ad has been clicked
		public void onClicked(AdColonyInterstitial ad) {
			log("onClicked");
		}

		// Called if the video starts.
		public void onAudioStarted(AdColonyInterstitial ad) {
			log("onAudioStarted");
			notifyVideoStarted();
		}

		// Called when the video stops.
		public void onAudioStopped(AdColonyInterstitial ad) {
			log("onAudioStopped");
			notifyVideoEnded();
		}

		// In-app purchase events from ads are ignored.
		public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
		}
	}


	private class InterstitialListener extends BaseAdListener {

		private final String screen;

		InterstitialListener(String screen) {
			super("Interstitial "+ screen);
			this.screen = screen;
		}

		@Override
		public void onRequestFilled(AdColonyInterstitial ad) {
			super.onRequestFilled(ad);
			// The qualified name is needed because the parameter named ad shadows the outer field.
			LuaLoader.this.ad = ad;
			hasAd = true;
			interstitialWrapper.notifyLoaded(screen, true);
		}

		@Override
		public void onRequestNotFilled(AdColonyZone zone) {
			super.onRequestNotFilled(zone);
			interstitialWrapper.notifyLoaded(screen, false);
		}

		@Override
		public void onClosed(AdColonyInterstitial ad) {
			super.onClosed(ad);
			interstitialWrapper.notifyClosed(screen);
			// A shown ad is spent, so another cacheInterstitial is needed before the next show.
			hasAd = false;
		}

		@Override
		public void onExpiring(AdColonyInterstitial ad) {
			super.onExpiring(ad);
			hasAd = false;
			// On expiry the ad is no longer usable, so readiness is cleared and the wrapper is
			// told this screen lost availability.
			interstitialWrapper.notifyAvailabilityChanged(screen, false);
		}

		@Override
		public void onClicked(AdColonyInterstitial ad) {
			super.onClicked(ad);
			interstitialWrapper.notifyClicked();
		}

	}

	/**
	 * Handles load, expiry and click events for rewarded ads. On close it only clears readiness,
	 * because the close and its outcome are reported by IncentivizedInterstitialListener.
	 */
	private class RewardListener extends BaseAdListener {

		RewardListener() {
			super("Incentivized");
		}

		@Override
		public void onRequestFilled(AdColonyInterstitial ad) {
			super.onRequestFilled(ad);
			rwAd = ad;
			hasRewardedAd = true;
			incentivizedWrapper.notifyLoaded(true);
		}

		@Override
		public void onRequestNotFilled(AdColonyZone zone) {
			super.onRequestNotFilled(zone);
			incentivizedWrapper.notifyLoaded(false);
		}

		@Override
		public void onClosed(AdColonyInterstitial ad) {
			super.onClosed(ad);
			hasRewardedAd = false;
		}

		@Override
		public void onExpiring(AdColonyInterstitial ad) {
			super.onExpiring(ad);
			hasRewardedAd = false;
			incentivizedWrapper.notifyAvailabilityChanged(false);
		}

		@Override
		public void onClicked(AdColonyInterstitial ad) {
			super.onClicked(ad);
			incentivizedWrapper.notifyClicked();
		}

	}

	private class IncentivizedInterstitialListener implements AdColonyRewardListener {
		@Override
		public void onReward( AdColonyReward reward ){
			// The reward result becomes the close flag, so success() being true tells the wrapper
			// the reward was earned.
			incentivizedWrapper.notifyClosed(reward.success());
		}
	}
}
