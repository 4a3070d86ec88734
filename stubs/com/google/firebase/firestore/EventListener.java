/* Stand-in for Cloud Firestore's EventListener: hears a snapshot, or the error that ended the listening. */
package com.google.firebase.firestore;

import android.support.annotation.Nullable;

public interface EventListener<T> {
    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
