/* Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest on the JVM host: an ad
 * request for the stand-in network; it carries no targeting. */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
