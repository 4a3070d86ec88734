/* Stand-in for Firebase Authentication's AuthCredential: a provider's id for a user (and its password, for e-mail). */
package com.google.firebase.auth;

/**
 * This stub has no public getProvider(), unlike Firebase's AuthCredential.
 */
public class AuthCredential {
    final String provider;
    final String id;
    final String password;

    AuthCredential(String provider, String id, String password) {
        this.provider = provider;
        this.id = id;
        this.password = password;
    }

    String key() {
        return provider + ":" + id;
    }
}
