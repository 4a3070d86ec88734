/*
 * Stand-in for Firebase Remote Config. The server's values come from the JSON object in the file named by the
 * system property firebase.remoteconfig; a fetch that cannot read it fails. Fetched values are used once
 * activated; a key that the active values lack has the static source (an empty value).
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseRemoteConfig {
    public static final String SERVER_SETTING = "firebase.remoteconfig";

    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final int LAST_FETCH_STATUS_FAILURE = 1;
    public static final int LAST_FETCH_STATUS_THROTTLED = 2;

    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;
    private FirebaseRemoteConfigSettings settings;
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(lastFetchStatus);
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Reads the server's values now; this stand-in keeps no cache, so the expiration does not matter. */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        try {
            JSONObject values = new JSONObject(new String(Files.readAllBytes(
                    new File(String.valueOf(System.getProperty(SERVER_SETTING))).toPath()), "UTF-8"));
            fetched = new HashMap<>();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, values.getString(key));
            }
            lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
            return Task.forResult(null);
        } catch (Exception e) {
            lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
            return Task.forException(e);
        }
    }

    /** Makes the fetched values the active ones; false when nothing was fetched since the last activation. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String value = active.get(key);
        return value == null ? new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC)
                : new FirebaseRemoteConfigValue(value, VALUE_SOURCE_REMOTE);
    }
}
