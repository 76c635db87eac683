/* Stand-in for Fabric's io.fabric.sdk.android.Kit on the JVM host: a component that Fabric.Builder.kits
   takes (Crashlytics, CrashlyticsNdk). */
package io.fabric.sdk.android;

public abstract class Kit {
}
