/* Stand-in for Facebook Audience Network's com.facebook.ads.AdError on the JVM host: the reason a
 * load of the stand-in network failed, as NativeAdsManager.Listener.onAdError receives it. */
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
