/* Stand-in for Firebase Performance's com.google.firebase.perf.network.FirebasePerfUrlConnection on the
   JVM host: nothing is measured, so the connection is handed back as it is. */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
