/* Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds on the JVM host. The stand-in
 * network needs no set-up before AdLoader loads (loads may come before initialize, as the SDK
 * allows), so initialize does nothing. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
