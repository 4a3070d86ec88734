/*
 * Stand-in for Cloud Firestore's SnapshotMetadata: this stand-in keeps no local writes and no cache, so every
 * snapshot comes from the server with nothing pending.
 */
package com.google.firebase.firestore;

public class SnapshotMetadata {
    SnapshotMetadata() {
    }

    public boolean hasPendingWrites() {
        return false;
    }

    public boolean isFromCache() {
        return false;
    }
}
