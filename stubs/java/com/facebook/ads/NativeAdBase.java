/* Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdBase on the JVM host: the
 * texts of a placeholder ad (advertiser, headline, call to action; no media) and its life cycle.
 * The views it was registered with are only remembered; destroy invalidates the ad. */
package com.facebook.ads;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdBase {
    /** Which media the SDK caches before it reports a load; the stand-in's ads have none. */
    public enum MediaCacheFlag {
        ALL
    }

    private final String advertiserName;
    private final String headline;
    private final String callToAction;
    private boolean invalidated;
    View registeredView;
    final List<View> clickableViews = new ArrayList<>();

    NativeAdBase(String advertiserName, String headline, String callToAction) {
        this.advertiserName = advertiserName;
        this.headline = headline;
        this.callToAction = callToAction;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdHeadline() {
        return headline;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    /** Forgets the views given to registerViewForInteraction. */
    public void unregisterView() {
        registeredView = null;
        clickableViews.clear();
    }

    public void destroy() {
        unregisterView();
        invalidated = true;
    }
}
