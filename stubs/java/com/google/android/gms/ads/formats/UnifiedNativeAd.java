/* Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.UnifiedNativeAd on the JVM
 * host: the assets of a loaded native ad, as AdLoader delivers it through
 * OnUnifiedNativeAdLoadedListener. */
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract List<NativeAd.Image> getImages();

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract void destroy();
}
