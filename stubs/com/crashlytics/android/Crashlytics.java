/* Stand-in for Crashlytics: keeps the logs, keys, user fields and exceptions it is given and writes them to the log. */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    /**
     * These lists and maps only keep what they are given in memory for the process; Crashlytics
     * itself has no such public fields and sends logs, keys and user fields with its crash
     * reports.
     */
    public static final List<String> logs = new ArrayList<>();
    public static final Map<String, Object> keys = new HashMap<>();
    public static final Map<String, String> user = new HashMap<>();
    public static final List<Throwable> exceptions = new ArrayList<>();

    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static synchronized void log(int priority, String tag, String message) {
        logs.add(message);
        Log.println(priority, tag, message);
    }

    public static synchronized void logException(Throwable throwable) {
        exceptions.add(throwable);
        Log.e(TAG, "Non-fatal exception", throwable);
    }

    public static void setString(String key, String value) {
        setKey(key, value);
    }

    public static void setBool(String key, boolean value) {
        setKey(key, value);
    }

    public static void setFloat(String key, float value) {
        setKey(key, value);
    }

    public static void setInt(String key, int value) {
        setKey(key, value);
    }

    public static void setUserIdentifier(String identifier) {
        setUser("identifier", identifier);
    }

    public static void setUserName(String name) {
        setUser("name", name);
    }

    public static void setUserEmail(String email) {
        setUser("email", email);
    }

    public void crash() {
        throw new RuntimeException("This is a crash");
    }

    private static synchronized void setKey(String key, Object value) {
        keys.put(key, value);
        Log.i(TAG, "key " + key + " = " + value);
    }

    private static synchronized void setUser(String field, String value) {
        user.put(field, value);
        Log.i(TAG, "user " + field + " = " + value);
    }
}
