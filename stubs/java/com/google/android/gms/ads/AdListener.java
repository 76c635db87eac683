/* Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener on the JVM host: the events
 * of an AdLoader's loads that the app listens to; each does nothing unless overridden. */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called on the main looper when a load fails; errorCode is the SDK's error code. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
