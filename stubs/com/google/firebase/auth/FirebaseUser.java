/* Stand-in for Firebase Authentication's FirebaseUser: a user of one FirebaseAuth, with the credentials linked to it. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    private boolean anonymous;

    FirebaseUser(FirebaseAuth auth, boolean anonymous) {
        this.auth = auth;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /** Fails when the credential belongs to another user; a linked user is no longer anonymous. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        Exception failure = auth.link(this, credential);
        if (failure != null) {
            return Task.forException(failure);
        }
        anonymous = false;
        return Task.forResult(new AuthResult(this));
    }

    /** A token that names this user; the stand-in has no server to refresh it, so forceRefresh changes nothing. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Task.forResult(new GetTokenResult("idtoken." + uid));
    }
}
