/* Stand-in for Firebase's com.google.firebase.database.DatabaseReference on the JVM host: a path in the
   local data tree. A value listener gets the data under the path once, posted to the main looper as the real
   one calls back on the main thread; the local data does not change afterwards. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;
    private final Set<ValueEventListener> listeners = Collections.synchronizedSet(new LinkedHashSet<>());

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            // Removed before delivery: nothing to report.
            if (!listeners.contains(listener)) return;
            DataSnapshot snapshot;
            try {
                snapshot = new DataSnapshot(this, database.read(path));
            } catch (Exception e) {
                listener.onCancelled(new DatabaseError(e.toString()));
                return;
            }
            listener.onDataChange(snapshot);
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
