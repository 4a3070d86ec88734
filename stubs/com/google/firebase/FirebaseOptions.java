/* Stand-in for Firebase's FirebaseOptions: the project's settings, read from the app's string resources. */
package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;

public final class FirebaseOptions {
    private final String applicationId;
    private final String apiKey;
    private final String projectId;
    private final String storageBucket;

    private FirebaseOptions(String applicationId, String apiKey, String projectId, String storageBucket) {
        this.applicationId = applicationId;
        this.apiKey = apiKey;
        this.projectId = projectId;
        this.storageBucket = storageBucket;
    }

    /** The options in the app's resources, or null when they hold no google_app_id. */
    public static FirebaseOptions fromResource(Context context) {
        String applicationId = string(context, "google_app_id");
        if (applicationId == null) {
            return null;
        }
        // Unlike Firebase's class, which also keeps the database URL and sender id, this stub
        // reads four settings and exposes only the bucket.
        return new FirebaseOptions(applicationId, string(context, "google_api_key"), string(context, "project_id"),
                string(context, "google_storage_bucket"));
    }

    public String getStorageBucket() {
        return storageBucket;
    }

    private static String string(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : resources.getString(id);
    }
}
