/* Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoOptions on the JVM host: video
 * settings for native ads; the stand-in's ads have no video, so it holds none. */
package com.google.android.gms.ads;

public class VideoOptions {
    private VideoOptions() {
    }

    public static final class Builder {
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
