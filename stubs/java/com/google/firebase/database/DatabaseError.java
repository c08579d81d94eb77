package com.google.firebase.database;

/** Stand-in for Firebase Realtime Database's DatabaseError (the in-memory tree never cancels a listener). */
public class DatabaseError {
    /**
     * Only a message; Firebase's class also carries a code and details.
     */
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
