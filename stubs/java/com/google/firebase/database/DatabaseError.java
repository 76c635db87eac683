/* Stand-in for Firebase's com.google.firebase.database.DatabaseError on the JVM host: why a read failed
   (the local data file could not be read or parsed). */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
