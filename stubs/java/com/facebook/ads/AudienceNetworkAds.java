/* Stand-in for Facebook Audience Network's com.facebook.ads.AudienceNetworkAds on the JVM host. The
 * SDK may run its ads in a separate process of the app; the stand-in network runs no such process,
 * so the app is never in it. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
