/* Stand-in for Firebase's com.google.firebase.database.FirebaseDatabase on the JVM host: the database is a
   local JSON tree, read from the file named by the system property hdplayer.firebase.data each time a
   listener is served. No property, no file or no such path gives no data (a null value). */
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    public static final String DATA_PROPERTY = "hdplayer.firebase.data";

    private static FirebaseDatabase instance;
    private final Map<String, DatabaseReference> references = new HashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /** One reference per path, so a snapshot's getRef() is the reference its listener was added to. */
    public synchronized DatabaseReference getReference(String path) {
        // Keys containing . # $ [ or ] are taken as they are; Firebase rejects them with an
        // exception.
        String key = path.replaceAll("^/+|/+$", "");
        DatabaseReference ref = references.get(key);
        if (ref == null) references.put(key, ref = new DatabaseReference(this, key));
        return ref;
    }

    JsonElement read(String path) throws IOException {
        String name = System.getProperty(DATA_PROPERTY);
        if (name == null || !new File(name).isFile()) return null;
        JsonElement node;
        try (Reader reader = Files.newBufferedReader(new File(name).toPath(), StandardCharsets.UTF_8)) {
            node = JsonParser.parseReader(reader);
        }
        for (String segment : path.split("/+")) {
            if (segment.isEmpty()) continue;
            if (node == null || !node.isJsonObject()) return null;
            node = node.getAsJsonObject().get(segment);
        }
        return node;
    }
}
