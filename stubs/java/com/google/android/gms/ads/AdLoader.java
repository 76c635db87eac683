/* Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoader on the JVM host: a plain ad
 * network. loadAds answers on the main looper, as the SDK does: each of the requested ads is a
 * placeholder UnifiedNativeAd (headline and call to action, no images) given to the
 * OnUnifiedNativeAdLoadedListener, or, without an ad unit id, the AdListener gets
 * onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST). isLoading is true until the answer is given. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdLoader {
    /** The SDK's error code (AdRequest.ERROR_CODE_INVALID_REQUEST) for a request it can't serve. */
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
    private final AdListener adListener;
    private volatile boolean loading;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.adLoadedListener = builder.adLoadedListener;
        this.adListener = builder.adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAds(AdRequest request, int maxNumberOfAds) {
        loading = true;
        mainHandler.post(() -> {
            loading = false;
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (adListener != null) adListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                return;
            }
            // The request is ignored and every requested ad is delivered, where the SDK may return
            // fewer and serves at most five per call.
            for (int i = 0; i < maxNumberOfAds; i++) {
                if (adLoadedListener != null) {
                    adLoadedListener.onUnifiedNativeAdLoaded(new PlaceholderAd("Sponsored", "Open"));
                }
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.adLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /** The stand-in's ads have no video or images, so the options change nothing. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    /** A loaded placeholder ad; destroy releases its texts. */
    private static final class PlaceholderAd extends UnifiedNativeAd {
        private String headline;
        private String callToAction;

        PlaceholderAd(String headline, String callToAction) {
            this.headline = headline;
            this.callToAction = callToAction;
        }

        @Override
        public List<NativeAd.Image> getImages() {
            return Collections.emptyList();
        }

        @Override
        public String getHeadline() {
            return headline;
        }

        @Override
        public String getCallToAction() {
            return callToAction;
        }

        @Override
        public void destroy() {
            headline = null;
            callToAction = null;
        }
    }
}
