/*
 * Stand-in for Firebase Storage: each bucket is a folder storage/<bucket> under the default app's files folder,
 * each object a file in it.
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /** The reference at a "gs://<bucket>/<path>" url. */
    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(url);
    }
}
