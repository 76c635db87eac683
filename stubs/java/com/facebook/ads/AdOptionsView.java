/* Stand-in for Facebook Audience Network's com.facebook.ads.AdOptionsView on the JVM host: a plain,
 * empty LinearLayout in place of the ad-choices icon. */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
