/*
 * Wraps two FirebaseAuth instances behind callback-style methods: mAuthGame on the default app for
 * per-game sign-in, and mAuth on a named dev or prod app for cross-app login and account linking.
 * Each public operation starts an asynchronous Firebase task and reports through invokeCallback
 * with a success flag and one string. That string is a user id, an ID token or an error message,
 * depending on the path. Cross-app logins end by fetching the user's ID token through getIdToken,
 * while link operations and game sign-ins report the uid. Google and e-mail sign-in refuse when a
 * cross-app user already exists, and Google and e-mail linking need one.
 */
package plugin.firebase_auth;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;

import org.love2d.android.Callback;

public class FirebaseAuthenticator {
    /**
     * Cross-app instance chosen in the constructor; the Facebook, Google and e-mail login and link
     * methods and the cross-app id and token getters use it.
     */
    private FirebaseAuth mAuth;
    /**
     * Game instance on the default FirebaseApp; loginToGameServer, anonymous login, isAnonymous
     * and the game id and token getters use it.
     */
    private FirebaseAuth mAuthGame;

    public FirebaseAuthenticator(boolean useDevAuthServer) {
        mAuthGame = FirebaseAuth.getInstance();
        if (useDevAuthServer) {
            // FirebaseApp.getInstance(name) throws IllegalStateException when no app with that
            // name has been initialized, so the named app must exist before construction.
            mAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance("devAuthServer"));
        } else {
            mAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance("prodAuthServer"));
        }
    }

    /**
     * Every success and failure outcome in this class passes through here, so the callback always
     * receives a flag plus a single string.
     */
    private void invokeCallback(final Callback callback, final boolean success, final String message) {
        callback.invokeWith(success, message);
    }

    public void loginToGameServer(String token, final Callback callback) {
        mAuthGame.signInWithCustomToken(token)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // On success the message is the uid read back from mAuthGame after
                            // sign-in.
                            invokeCallback(callback, true, getGameUserId());
                        } else {
                            invokeCallback(callback, false, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Failure paths of the cross-app sign-in flows and of the anonymous login report through this
     * method.
     */
    protected void afterLoginFailure(Callback callback, String message) {
        invokeCallback(callback, false, message);
    }

    /**
     * Reports an ID token, not the uid, because success chains into getIdToken; if the result
     * carries no user, getIdToken reports a failure instead.
     */
    private class OnSuccessLoginListener implements OnSuccessListener<AuthResult> {
        Callback callback;

        OnSuccessLoginListener(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(AuthResult authResult) {
            getIdToken(authResult.getUser(), callback);
        }
    }

    /**
     * Shared by all three link methods: success reports the uid of the result's user, and failure
     * reports the task exception's localized text.
     */
    private class OnCompleteLinkListener implements OnCompleteListener<AuthResult> {
        Callback callback;
        OnCompleteLinkListener(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(@NonNull Task<AuthResult> task) {
            if (task.isSuccessful()) {
                invokeCallback(callback, true, task.getResult().getUser().getUid());
            } else {
                invokeCallback(callback, false, task.getException().getLocalizedMessage());
            }
        }
    }

    /**
     * Returns false both for a signed-in non-anonymous user and for no user at all, so false does
     * not mean anyone is signed in.
     */
    public boolean isAnonymous() {
        FirebaseUser user = mAuthGame.getCurrentUser();
        if (user != null) {
            return user.isAnonymous();
        }
        return false;
    }

    /**
     * Signs in on the game instance, not the cross-app one; the success message is the new user's
     * uid.
     */
    public void loginAnonymously(final Callback callback) {
        // Log in only if the user isn't currently logged in.
        if(mAuthGame.getCurrentUser()==null){
            mAuthGame.signInAnonymously()
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>(){
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            invokeCallback(callback, true, authResult.getUser().getUid());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            Log.d("FirebaseAuth", "Log in Anonymously failed.", exception);
                            afterLoginFailure(callback, exception.getLocalizedMessage());
                        }
                    });

        } else {
           // Any existing game user, anonymous ones included, makes this a failure without calling
           // Firebase.
           invokeCallback(callback, false, "Log in Anonymously failed. User is already logged in.");
        }
    }

    /**
     * Unlike the Google and e-mail logins, this does not check for an existing user; success goes
     * through OnSuccessLoginListener, so the message is an ID token.
     */
    public void loginWithFacebook(String token, final Callback callback) {
        //facebook login returns a custom token
        mAuth.signInWithCustomToken(token)
                .addOnSuccessListener(new OnSuccessLoginListener(callback))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        afterLoginFailure(callback, e.getLocalizedMessage());
                    }
                });
    }

    public void loginWithGoogle(String idToken, final Callback callback) {
        // The null second argument builds the credential from the ID token alone, with no access
        // token.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        if (mAuth.getCurrentUser() == null) {
            //if no user is logged in, try to login with this credential
            mAuth.signInWithCredential(credential)
                    .addOnSuccessListener(new OnSuccessLoginListener(callback))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            afterLoginFailure(callback, e.getLocalizedMessage());
                        }
                    });
        } else {
            //if user is already logged in, return a failure
            invokeCallback(callback, false, "Log in with Google failed. User is already logged in.");
        }
    }

    public void loginWithEmailAndPassword(final String email, final String password, final Callback callback) {
        // email and password must be non-null because equals is called on them; if either is
        // empty, failure is reported with no Firebase call.
        if(email.equals("") || password.equals("")){
            //if email or password are empty we return a failure
            invokeCallback(callback, false, "Log in with E-mail failed: No username and/or password.");
        } else {
            if (mAuth.getCurrentUser() == null) {
                mAuth.signInWithEmailAndPassword(email, password)
                        .addOnSuccessListener(new OnSuccessLoginListener(callback))
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Any sign-in failure, not only an unknown address, falls through
                                // to account creation. For example, a wrong password for an
                                // existing address makes creation fail too, and the callback
                                // receives the creation error rather than the sign-in error.
                                createUserWithEmailAndPassword(email, password, callback);
                            }
                        });
            } else {
                invokeCallback(callback, false, "Log in with E-mail failed. User is already logged in.");
            }
        }
    }

    /**
     * On success the new user's ID token is reported, matching the sign-in path, so callers see
     * the same kind of message either way.
     */
    private void createUserWithEmailAndPassword(String email, String password, final Callback callback) {
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            //Create new user is successful
                            FirebaseUser user = task.getResult().getUser();
                            getIdToken(user, callback);
                        } else {
                            afterLoginFailure(callback, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    public void linkWithFacebook(String token, final Callback callback) {
        //on link with Facebook we actually login using the custom token and get the
        //user credentials from the token. This completely bypasses the link method.
        mAuth.signInWithCustomToken(token)
                .addOnCompleteListener(new OnCompleteLinkListener(callback));
    }

    public void linkWithGoogle(String idToken, final Callback callback) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        FirebaseUser user = mAuth.getCurrentUser();
        // Linking needs a signed-in cross-app user; the Google credential is attached to that
        // user, and success reports its uid.
        if (user != null) {
            user.linkWithCredential(credential)
                    .addOnCompleteListener(new OnCompleteLinkListener(callback));
        } else {
            invokeCallback(callback, false, "Link with Google failed. No account to link with.");
        }
    }

    public void linkWithEmailAndPassword(String email, String password, final Callback callback) {
        if(email.equals("") || password.equals("")){
            invokeCallback(callback, false, "Log in with e-mail failed: No username and/or password.");
        } else {
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) {
                // Builds the e-mail credential and links it to the current cross-app user.
                AuthCredential credential = EmailAuthProvider.getCredential(email, password);
                user.linkWithCredential(credential)
                        .addOnCompleteListener(new OnCompleteLinkListener(callback));
            } else {
                invokeCallback(callback, false, "Link with Email failed. No account to link with.");
            }
        }
    }

    /**
     * Returns null when no cross-app user is signed in.
     */
    public String getCrossAppUserId() {
        FirebaseUser currentUser = mAuth.getCurrentUser();
        String userId = null;
        if (currentUser != null) {
            userId = currentUser.getUid();
        }
        return userId;
    }

    /**
     * Returns null when no game user is signed in.
     */
    public String getGameUserId() {
        FirebaseUser user = mAuthGame.getCurrentUser();
        if (user != null)
            return user.getUid();
        return null;
    }

    /**
     * Shared by the cross-app login success paths and both token fetchers; a null user produces a
     * failure message rather than an exception.
     */
    private void getIdToken(FirebaseUser fbUser, final Callback callback) {
        if (fbUser != null) {
            // false: do not force a token refresh
            fbUser.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(@NonNull Task<GetTokenResult> task) {
                    if (task.isSuccessful()) {
                        String idToken = task.getResult().getToken();
                        invokeCallback(callback, true, idToken);
                    } else {
                        invokeCallback(callback, false, task.getException().getLocalizedMessage());
                    }
                }
            });
        } else {
            invokeCallback(callback, false, "Failed to get idToken: User not logged in.");
        }
    }

    /**
     * Asynchronous: the callback receives the cross-app user's ID token or a failure message.
     */
    public void getCrossAppUserIdToken(Callback callback) {
        getIdToken(mAuth.getCurrentUser(), callback);
    }

    /**
     * Asynchronous: the callback receives the game user's ID token or a failure message.
     */
    public void getGameUserIdToken(Callback callback) {
        getIdToken(mAuthGame.getCurrentUser(), callback);
    }

    /**
     * Signs out only the cross-app instance; the game session is untouched.
     */
    public void signOutAuth() {
        mAuth.signOut();
    }

    /**
     * Signs out only the game instance; the cross-app session is untouched.
     */
    public void signOutGame() {
        mAuthGame.signOut();
    }
}
