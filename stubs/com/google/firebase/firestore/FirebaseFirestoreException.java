/* Stand-in for Cloud Firestore's FirebaseFirestoreException: a request that failed, with why. */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    FirebaseFirestoreException(String message) {
        super(message);
    }
}
