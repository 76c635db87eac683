/* Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdBase on the JVM host: the
 * texts of a placeholder ad (advertiser, headline, call to action; no media) and its life cycle.
 * Registered views are not kept; destroy invalidates the ad. */
package com.facebook.ads;

public abstract class NativeAdBase {
    /** Which media the SDK caches before it reports a load; the stand-in's ads have none. */
    public enum MediaCacheFlag {
        ALL
    }

    private final String advertiserName;
    private final String headline;
    private final String callToAction;
    private boolean invalidated;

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

    /** Nothing is kept from registerViewForInteraction, so there is nothing to forget. */
    public void unregisterView() {
    }

    public void destroy() {
        unregisterView();
        invalidated = true;
    }
}
