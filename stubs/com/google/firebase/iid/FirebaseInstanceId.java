/* Stand-in for Firebase's FirebaseInstanceId: an id and a token made once and kept for the install. */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseInstanceId {
    private final SharedPreferences preferences;

    private FirebaseInstanceId(FirebaseApp app) {
        preferences = app.getApplicationContext().getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    public String getId() {
        return kept("id");
    }

    /**
     * Gives a random UUID at once, where Firebase's getToken gives null until its server issues a
     * token.
     */
    public String getToken() {
        return kept("token");
    }

    private synchronized String kept(String key) {
        String value = preferences.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            preferences.edit().putString(key, value).apply();
        }
        return value;
    }
}
