/*
 * Fetches a deep link through Google Play services App Invites and hands it to a Lua callback.
 * init stores the callback and starts connecting a GoogleApiClient; fetchDeeplink then either
 * queries at once if the client is connected or sets a flag so onConnected queries later. Whatever
 * the outcome of a query, the client is disconnected afterward, and a successful query calls the
 * stored callback once and then clears it. The client, callback and flag are shared by the
 * Lua-facing functions and the asynchronous client and result callbacks.
 */
package plugin.firebase_dynamiclinks;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.ModuleFunction;

import org.love2d.android.LuaCallback;

public class LuaLoader implements JavaFunction {
  // Private members:
  private GoogleApiClient mGoogleApiClient;
  /**
   * Gates only logDebug; the direct Log.d calls in this class always log.
   */
  private boolean debugLogsOn = true;
  /**
   * Set by init and cleared after delivering one deep link, so later fetches log the link without
   * calling Lua.
   */
  private LuaCallback fetchCallback;
  /**
   * Set by fetchDeeplink while the client is not connected, and never reset to false here, so each
   * later onConnected also fetches.
   */
  private boolean fetchOnConnect = false;

  private void logDebug(final String tag, final String msg) {
    if (debugLogsOn) {
      Log.d(tag, msg);
    }
  }

  @Keep @Override public int invoke(LuaState L) {
    // Declare public functions.
    ModuleFunction[] functions = new ModuleFunction[] {
      new ModuleFunction("init", new JavaFunction() {
        public int invoke(LuaState L) {
          return init(L);
        }
      }),
      new ModuleFunction("fetchDeeplink", new JavaFunction() {
        public int invoke(LuaState L) {
          return fetchDeeplink(L);
        }
      })
    };
    return L.pushModuleTable(functions);
  }

  private void fetchDeepLink() {
    logDebug("DynamicLinks", "Checking for invitation");
    PendingResult<AppInviteInvitationResult> result =
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, TPNEnvironment.getActivity(), false);
    result.setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
      @Override public void onResult(@NonNull AppInviteInvitationResult result) {
        logDebug("DynamicLinks", "Invitation Callback status: " + result.getStatus());
        if (result.getStatus().isSuccess()) {
          Intent intent = result.getInvitationIntent();
          String deepLinkURI = AppInviteReferral.getDeepLink(intent);
          Log.d("DynamicLinks", deepLinkURI);
          if (fetchCallback != null) {
            fetchCallback.invokeWith(deepLinkURI);
            fetchCallback = null;
          }
        } else {
          Log.d("DynamicLinks", "getInvitation: no deep link found.");
        }
        // Disconnecting here means a later fetchDeeplink only sets the flag until init connects a
        // new client.
        mGoogleApiClient.disconnect();
      }
    });
  }

  private void connectGoogleAPI() {

    // Each init call builds and connects a new client, replacing the previous reference.
    mGoogleApiClient = new GoogleApiClient.Builder(TPNEnvironment.getActivity()).addApi(AppInvite.API).build();

    mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
      @Override public void onConnected(@Nullable Bundle bundle) {
        Log.d("DynamicLinks", "GoogleApiClient Connected");
        // Covers fetchDeeplink having been called before the connection finished.
        if (fetchOnConnect) {
          fetchDeepLink();
        }
      }

      @Override public void onConnectionSuspended(int status) {
        Log.d("DynamicLinks", "GoogleApiClient connection suspended, status :" + status);
      }
    });

    mGoogleApiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
      @Override public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("DynamicLinks", "GoogleApiClient connection failed, result :" + connectionResult.getErrorCode());
        Log.d("DynamicLinks", "GoogleApiClient connection failed, message :" + connectionResult.getErrorMessage());
      }
    });

    mGoogleApiClient.connect();
  }

  // Initializes the plugin
  private int init(LuaState L) {
    L.setTop(1);
    // Raises a Lua error unless the first argument is a function.
    L.checkType(1, LuaType.FUNCTION);
    fetchCallback = LuaCallback.fromLua(L, 1);
    connectGoogleAPI();
    return 0;
  }

  // Fetches the deep link, or defers the fetch until the client connects
  private int fetchDeeplink(LuaState L) {
    // The null check covers fetchDeeplink being called before init has built a client.
    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
      fetchDeepLink();
    } else {
      Log.d("TPDynamicLinks", "GoogleAPI Client is not connected. Fetching once client connects");
      fetchOnConnect = true;
    }
    return 0;
  }
}
