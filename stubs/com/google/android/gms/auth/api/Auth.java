/*
 * Stand-in for Google Play services' Auth with its GoogleSignInApi. The sign-in intent is answered by the
 * device's Google user: the result's data is that intent, carrying the user's id token for the client id that
 * the options requested; no data is a cancelled sign-in. The user stays signed in to the app until a sign-out.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api GOOGLE_SIGN_IN_API = new Api();

    public static final class GoogleSignInApi {
        private static final String ACCOUNT = "player";
        private static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.ID_TOKEN";
        private static GoogleSignInAccount signedIn;

        /** The Google account signed in to the app, or null once it signed out. */
        public static GoogleSignInAccount getSignedInAccount() {
            return signedIn;
        }

        public static Intent getSignInIntent(GoogleApiClient client) {
            GoogleSignInOptions options = (GoogleSignInOptions) client.getApiOptions(GOOGLE_SIGN_IN_API);
            Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
            if (options.idTokenClientId != null) {
                intent.putExtra(EXTRA_ID_TOKEN, "google." + ACCOUNT + "." + options.idTokenClientId);
            }
            return intent;
        }

        public static GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return new GoogleSignInResult(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED), null);
            }
            signedIn = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN));
            return new GoogleSignInResult(Status.RESULT_SUCCESS, signedIn);
        }

        public static PendingResult<Status> signOut(GoogleApiClient client) {
            signedIn = null;
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }
    }
}
