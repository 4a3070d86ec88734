/* Stand-in for Cloud Firestore's DocumentListenOptions: the metadata here never changes, so asking for its changes adds no events. */
package com.google.firebase.firestore;

public class DocumentListenOptions {
    public DocumentListenOptions includeMetadataChanges() {
        return this;
    }
}
