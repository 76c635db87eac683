/* Stand-in for Firebase's com.google.firebase.database.DataSnapshot on the JVM host: the JSON value found
   under a reference's path in the local data file, mapped onto a class with Gson (null when there is none). */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final JsonElement value;

    DataSnapshot(DatabaseReference ref, JsonElement value) {
        this.ref = ref;
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        // Gson maps JSON onto fields only, while Firebase also uses bean getters and setters.
        return (value == null || value.isJsonNull()) ? null : new Gson().fromJson(value, valueType);
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
