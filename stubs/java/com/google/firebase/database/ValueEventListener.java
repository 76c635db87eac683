/* Stand-in for Firebase's com.google.firebase.database.ValueEventListener on the JVM host: the callback
   that FirebaseDatabase's stand-in calls on the main thread with the data under a path. */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
