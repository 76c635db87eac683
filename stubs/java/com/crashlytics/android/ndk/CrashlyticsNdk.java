/* Stand-in for Crashlytics's com.crashlytics.android.ndk.CrashlyticsNdk on the JVM host: the native crash
   kit, which has nothing to catch here beyond what Crashlytics logs. */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
