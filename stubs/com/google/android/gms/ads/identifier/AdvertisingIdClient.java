/*
 * Stand-in for Google Play services' AdvertisingIdClient: an advertising id made once and kept for the install,
 * limit-ad-tracking off unless the user turns it on (setLimitAdTracking, as in the device's Google settings).
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Keeps a random UUID in the app's own preferences as the id and never throws; Play services
 * instead reads a device-wide id and throws when called on the main thread.
 */
public class AdvertisingIdClient {
    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE);
    }

    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        SharedPreferences settings = settings(context);
        String id = settings.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            settings.edit().putString("id", id).apply();
        }
        return new Info(id, settings.getBoolean("limitAdTracking", false));
    }

    public static void setLimitAdTracking(Context context, boolean limitAdTracking) {
        settings(context).edit().putBoolean("limitAdTracking", limitAdTracking).apply();
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
