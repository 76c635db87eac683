/* Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd on the JVM host: a placeholder
 * ad handed out by NativeAdsManager. Registering views does nothing: the ad has no link to open. */
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    NativeAd(String advertiserName, String headline, String callToAction) {
        super(advertiserName, headline, callToAction);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
    }
}
