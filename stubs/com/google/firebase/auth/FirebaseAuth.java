/*
 * Stand-in for Firebase Authentication: one per FirebaseApp, its users kept in memory for the process. Anonymous
 * sign-in makes a new user; a custom token signs in the user it names (a new one the first time); a credential
 * (an e-mail and password, or a Google id token) signs in the user linked to it.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final Map<FirebaseApp, FirebaseAuth> instances = new HashMap<>();

    private final Map<String, FirebaseUser> usersByToken = new HashMap<>();
    // Each credential's key (its provider and id) to the user linked to it, with the passwords by e-mail
    private final Map<String, FirebaseUser> usersByCredential = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        FirebaseAuth auth = instances.get(app);
        if (auth == null) {
            auth = new FirebaseAuth();
            instances.put(app, auth);
        }
        return auth;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(this, true));
    }

    public synchronized Task<AuthResult> signInWithCustomToken(String token) {
        if (token.isEmpty()) {
            return Task.forException(new Exception("The custom token is empty."));
        }
        if (!usersByToken.containsKey(token)) {
            usersByToken.put(token, new FirebaseUser(this, false));
        }
        return signIn(usersByToken.get(token));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String kept = passwords.get(email);
        if (kept == null) {
            return Task.forException(new Exception("There is no user with the e-mail address " + email + "."));
        }
        if (!kept.equals(password)) {
            return Task.forException(new Exception("The password is wrong."));
        }
        return signIn(usersByCredential.get(EmailAuthProvider.getCredential(email, password).key()));
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (passwords.containsKey(email)) {
            return Task.forException(new Exception("The e-mail address " + email + " is already in use."));
        }
        FirebaseUser user = new FirebaseUser(this, false);
        link(user, EmailAuthProvider.getCredential(email, password));
        return signIn(user);
    }

    /** Signs in the user linked to the credential, or a new user that it is linked to. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = usersByCredential.get(credential.key());
        if (user == null) {
            user = new FirebaseUser(this, false);
            link(user, credential);
        }
        return signIn(user);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Task.forResult(new AuthResult(user));
    }

    /** Links the credential to the user; the failure when it belongs to another user, or null. */
    synchronized Exception link(FirebaseUser user, AuthCredential credential) {
        FirebaseUser owner = usersByCredential.get(credential.key());
        if (owner != null && owner != user) {
            return new Exception("This credential is already linked to another account.");
        }
        usersByCredential.put(credential.key(), user);
        if (credential.password != null) {
            passwords.put(credential.id, credential.password);
        }
        return null;
    }
}
