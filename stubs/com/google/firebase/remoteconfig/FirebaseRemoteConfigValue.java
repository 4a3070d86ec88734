/* Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue: a value, as text, and where it came from. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    public boolean asBoolean() {
        return Boolean.parseBoolean(value);
    }

    public double asDouble() {
        return Double.parseDouble(value);
    }

    public String asString() {
        return value;
    }
}
