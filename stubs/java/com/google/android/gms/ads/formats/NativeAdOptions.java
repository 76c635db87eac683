/* Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAdOptions on the JVM
 * host: the options of native ad loads; the stand-in's loads take none of them. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    public static final class Builder {
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
