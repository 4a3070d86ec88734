/* Stand-in for Firebase Realtime Database's DatabaseError: why the server refused; this stand-in's server never does. */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
