/* Stand-in for Crashlytics's com.crashlytics.android.Crashlytics on the JVM host: log lines, caught
   exceptions, the user id and custom keys are written to android.util.Log instead of a crash report. */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "User id: " + identifier);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, "Key " + key + " = " + value);
    }
}
