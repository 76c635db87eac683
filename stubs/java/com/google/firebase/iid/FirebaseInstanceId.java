/* Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId on the JVM host: the token is a
   random UUID made once and kept in memory for the process. */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null, unlike Firebase before registration.
     */
    public String getToken() {
        return token;
    }
}
