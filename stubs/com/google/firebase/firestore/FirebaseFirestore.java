/*
 * Stand-in for Cloud Firestore. The server's documents are the JSON object in the file named by the system property
 * firebase.firestore, from each document's path ("players/ann") to its fields; it is read at each request.
 */
package com.google.firebase.firestore;

public class FirebaseFirestore {
    public static final String SERVER_SETTING = "firebase.firestore";

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(documentPath);
    }
}
