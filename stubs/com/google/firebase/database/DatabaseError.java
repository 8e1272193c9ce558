// Stand-in for Firebase Realtime Database's DatabaseError (firebase-database is not served). The
// in-memory tree has no access rules, so no listener is ever cancelled with one.
package com.google.firebase.database;

/**
 * Has no getCode() or toException(), unlike Firebase's DatabaseError.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
