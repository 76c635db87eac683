/* Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.UnifiedNativeAdView on the JVM
 * host: a plain FrameLayout that holds a native ad's views and remembers which of them show the
 * headline and the call to action. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private View callToActionView;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    /** The ad has no link to open, so the view keeps nothing of it. */
    public void setNativeAd(UnifiedNativeAd ad) {
    }
}
