/* Stand-in for Cloud Firestore's ListenerRegistration: removing it stops the listener's calls. */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
