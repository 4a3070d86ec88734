/*
 * Connects the Mobvista SDK to the TPN ad-network framework for interstitials and rewarded videos,
 * both keyed by placement id. init stores the app id and key, creates the two handler maps and
 * starts the SDK on the UI thread. cacheInterstitial and cacheIncentivized each create a handler,
 * store it under its placement id and start loading on the UI thread; the show methods look the
 * handler up by that id. Interstitial events go through a listener built per placement that
 * captures its id, while rewarded events share one listener that reports to the incentivized
 * wrapper.
 */
package plugin.tpnmobvista;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.InterstitialListener;
import com.mobvista.msdk.out.MVInterstitialHandler;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.RewardVideoListener;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {

  private String TAG = "TPNMobvista";
  private String mAppId;
  private String mAppKey;
  private HashMap<String, MVRewardVideoHandler> rewardedVideoAds;
  private HashMap<String, MVInterstitialHandler> interstitialAds;
  /**
   * Remembered at show time because onAdClose receives no unit id; the close is reported for the
   * last placement shown.
   */
  private String shownRewardedPlacementId;

  @Override protected void init(Bundle params) {
    mAppId = params.getString("appId");
    mAppKey = params.getString("appKey");
    // The maps are created synchronously, before the SDK setup is posted, so cache calls made
    // right after init can store handlers.
    rewardedVideoAds = new HashMap<>();
    interstitialAds = new HashMap<>();
    TPNEnvironment.runOnUiThread(new Runnable() {
      @Override public void run() {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, String> map = sdk.getMVConfigurationMap(mAppId, mAppKey);
        // Both private-info settings are applied on the application context before sdk.init runs.
        sdk.setUserPrivateInfoType(TPNEnvironment.getActivity().getApplicationContext(), "authority_all_info", 0);
        sdk.setUserPrivateInfoType(TPNEnvironment.getActivity().getApplicationContext(), "authority_general_data", 1);
        sdk.init(map, TPNEnvironment.getActivity());
      }
    });
  }

  private InterstitialWrapper interstitialWrapper;
  private IncentivizedWrapper incentivizedWrapper;

  @Override protected void addWrappers() {
    this.wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
    this.wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
  }

  @Override public boolean hasInterstitialReady(final String interstitialId) {
    return false;
  }

  @Override public void showInterstitial(final String placementId) {
    // The handler must have been stored by cacheInterstitial for the same id, since get returns
    // null otherwise; show runs on the calling thread.
    final MVInterstitialHandler interstitialAd = interstitialAds.get(placementId);
    interstitialAd.show();
  }

  @Override public void cacheInterstitial(final String interstitialPlacementId) {
    HashMap<String, Object> params = new HashMap<>();
    // A new listener is built for each call and captures the placement id, because these callbacks
    // carry no id of their own.
    InterstitialListener mInterstitialListener = new InterstitialListener() {

      @Override public void onInterstitialShowSuccess() {
        Log.e(TAG, "onInterstitialShowSuccess");
      }

      // A failed show is reported to the wrapper as a close, the same notification a normal
      // dismissal gives.
      @Override public void onInterstitialShowFail(String errorMsg) {
        interstitialWrapper.notifyClosed(interstitialPlacementId);
        Log.e(TAG, "onInterstitialShowFail errorMsg:" + errorMsg);
      }

      @Override public void onInterstitialLoadSuccess() {
        interstitialWrapper.notifyAvailabilityChanged(interstitialPlacementId, true);
        Log.e(TAG, "onInterstitialLoadSuccess, screen: " + interstitialPlacementId);
      }

      @Override public void onInterstitialLoadFail(String errorMsg) {
        interstitialWrapper.notifyAvailabilityChanged(interstitialPlacementId, false);
        Log.e(TAG, "onInterstitialLoadFail errorMsg:" + errorMsg);
      }

      @Override public void onInterstitialClosed() {
        interstitialWrapper.notifyClosed(interstitialPlacementId);
        Log.e(TAG, "onInterstitialClosed");
      }

      @Override public void onInterstitialAdClick() {
        interstitialWrapper.notifyClicked();
        Log.e(TAG, "onInterstitialAdClick");
      }

    };

    // Calling again with the same id replaces the stored handler, so only the newest one is
    // reachable by showInterstitial.
    params.put("unit_id", interstitialPlacementId);
    final MVInterstitialHandler interstitialAd = new MVInterstitialHandler(TPNEnvironment.getActivity(), params);
    interstitialAd.setInterstitialListener(mInterstitialListener);
    interstitialAds.put(interstitialPlacementId, interstitialAd);

    TPNEnvironment.runOnUiThread(new Runnable() {
      @Override public void run() {
        interstitialAd.preload();
      }
    });
  }

  @Override public void cacheIncentivized(@NonNull final String placementId) {
    final MVRewardVideoHandler rewardedVideoAd = new MVRewardVideoHandler(TPNEnvironment.getActivity(), placementId);
    // All rewarded handlers share one listener, whose load and click callbacks name the placement
    // through unitId.
    rewardedVideoAd.setRewardVideoListener(mRewardedVideoAdListener);
    rewardedVideoAds.put(placementId, rewardedVideoAd);

    TPNEnvironment.runOnUiThread(new Runnable() {
      @Override public void run() {
        rewardedVideoAd.load();
      }
    });
  }

  @Override public void showIncentivized(@NonNull final String placementId) {
    // Requires a prior cacheIncentivized for this id; when the ad is not ready, the caller is
    // answered at once with a close and no reward.
    if (rewardedVideoAds.get(placementId).isReady()) {
      shownRewardedPlacementId = placementId;
      rewardedVideoAds.get(placementId).show(placementId);
    } else {
      incentivizedWrapper.notifyClosed(placementId, false);
    }
  }

  private RewardVideoListener mRewardedVideoAdListener = new RewardVideoListener() {
    @Override public void onVideoLoadSuccess(String unitId) {
      incentivizedWrapper.notifyAvailabilityChanged(unitId, true);
      Log.e(TAG, "onVideoLoadSuccess, unitId: " + unitId);
    }

    @Override public void onVideoLoadFail(String unitId) {
      incentivizedWrapper.notifyAvailabilityChanged(unitId, false);
    }

    // Only logged: no close notification is sent for a failed rewarded show.
    @Override public void onShowFail(String errorMsg) {
      Log.e(TAG, "onShowFail=" + errorMsg);
    }

    @Override public void onAdShow() {
      Log.e(TAG, "onAdShow");
    }

    // The reward name and amount are only logged; the wrapper gets the remembered placement and
    // whether the view completed, as its reward flag.
    @Override public void onAdClose(boolean isCompleteView, String RewardName, float RewardAmout) {
      incentivizedWrapper.notifyClosed(shownRewardedPlacementId, isCompleteView);
      Log.e(TAG, "reward info :RewardName:" + RewardName + "RewardAmout:" + RewardAmout);
      Log.e(TAG, "Is complete view: " + isCompleteView);
    }

    @Override public void onVideoAdClicked(String unitId) {
      Log.e(TAG, "onVideoAdClicked");
      incentivizedWrapper.notifyClicked(unitId);
    }
  };
}
