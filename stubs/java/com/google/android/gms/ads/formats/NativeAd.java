/* Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAd on the JVM host: only
 * its nested Image, the type of a native ad's images (the stand-in's ads have none). */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
