/* Stand-in for com.facebook.android.gms.ads.AdHelper on the JVM host: an unknown third-party ad hook
 * (neither Facebook's nor Google's) that the app calls on its screens' starts and tab switches. It
 * does nothing. */
package com.facebook.android.gms.ads;

import android.app.Activity;

public class AdHelper {
    private AdHelper() {
    }

    public static void loadAds(Activity activity) {
    }
}
