/*
 * Wraps Google Sign-In for a Firebase authenticator. The constructor asks for an ID token for the
 * app's web client id, and optionally the email, then builds a GoogleApiClient and starts
 * connecting it. signIn registers an activity-result listener, then launches the sign-in screen on
 * the UI thread with the request code that registration returned. When the matching result
 * arrives, the listener removes itself and either passes the ID token to the authenticator to log
 * in or link, or reports the failing status. signOut reuses the same client.
 */
package plugin.firebase_auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.love2d.android.LuaCallback;

public class GoogleAuthHelper {

    private GoogleApiClient mGoogleApiClient;

    /**
     * connect() at the end is asynchronous, so the client may not be connected yet when the
     * constructor returns.
     */
    GoogleAuthHelper(boolean keepEmails, Context cont) {
        String clientId = cont.getResources().getString(plugin.firebase.R.string.default_web_client_id);
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId);
        if (keepEmails) {
            builder = builder.requestEmail();
        }
        GoogleSignInOptions gso = builder.build();

        // Build a GoogleApiClient with access to GoogleSignIn.API and the options above.
        mGoogleApiClient = new GoogleApiClient.Builder(cont)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Reports the state of the connection started in the constructor, which can still be false for
     * a while after construction.
     */
    public boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    public void signIn(final LuaCallback insideCallback, final Activity activity, final FirebaseAuthenticator auth, final boolean link) {

        // this sign-in's own request code, as a second sign-in may start before this one's result arrives
        final int[] RC_SIGN_IN = new int[1];
        // The one-element array lets the anonymous listener read a value that is assigned only
        // after the listener has been created and registered.
        RC_SIGN_IN[0] = TPNEnvironment.registerActivityListeners(new TPNActivityListener() {
            @Override
            public void onCreate() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == RC_SIGN_IN[0]) {
                    // Unregistering here makes each listener handle a single result; results with
                    // other request codes leave it registered.
                    TPNEnvironment.unregisterActivityListeners(this);

                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    if (result.isSuccess()) {
                        GoogleSignInAccount acct = result.getSignInAccount();
                        //sign in with credential
                        String idToken = acct.getIdToken();
                        // link attaches the Google credential through linkWithGoogle; otherwise
                        // loginWithGoogle signs in with the token.
                        if (link) {
                            auth.linkWithGoogle(idToken, insideCallback);
                        } else {
                            auth.loginWithGoogle(idToken, insideCallback);
                        }
                    } else {
                        Status status = result.getStatus();
                        // The message holds both the numeric status code and its name, as given by
                        // GoogleSignInStatusCodes.
                        auth.afterLoginFailure(insideCallback, "Login failed with code " + status.getStatusCode() + " and message " + GoogleSignInStatusCodes.getStatusCodeString(status.getStatusCode()));
                    }
                }
            }
        });
        // The listener is registered above before the sign-in activity starts, so its result
        // cannot arrive unobserved.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    // Start sign-in
                    Intent signInIntent =
                            Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    activity.startActivityForResult(signInIntent, RC_SIGN_IN[0]);
                }
            }
        });
    }

    public void signOut() {
        // The sign-out result callback does nothing, so a failed sign-out is not reported to
        // callers.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                    }
                });
    }
}
