/*
 * Wraps a loaded native ad from either the Facebook Audience Network SDK or the AdMob SDK, and
 * records which one it is so callers know which getter to use. Only the field for that network is
 * set, and the other stays null. AdMob ads also store their creation time for a 30-minute
 * freshness check, and destroyAd releases whichever SDK object is held.
 */
package video.videoplayer.hdplayer.model;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import video.videoplayer.hdplayer.logging.Logger;

public class FxNativeAd {
    public enum AdType {
        FACEBOOK,
        ADMOB
    }

    private com.facebook.ads.NativeAd fbNativeAd = null;
    private UnifiedNativeAd admobNativeAd = null;
    private AdType networkType;

    private long admobTimestamp = -1;

    public FxNativeAd(com.facebook.ads.NativeAd fbNativeAd) {
        this.fbNativeAd = fbNativeAd;
        this.networkType = AdType.FACEBOOK;
    }

    public FxNativeAd(UnifiedNativeAd admobNativeAd) {
        this.admobNativeAd = admobNativeAd;
        this.networkType = AdType.ADMOB;
        this.admobTimestamp = System.currentTimeMillis();
    }

    public AdType getAdType() {
        return networkType;
    }

    public NativeAd getFbNativeAd() {
        return fbNativeAd;
    }

    public UnifiedNativeAd getAdmobNativeAd() {
        return admobNativeAd;
    }

    /**
     * The limit is 30 × 60 × 1000 = 1,800,000 ms measured from construction. A Facebook-wrapped
     * instance keeps the timestamp at -1, so the delta is far over the limit and this returns
     * false.
     */
    public boolean isValidAdmob() {
        long deltaTime = System.currentTimeMillis() - admobTimestamp;
        boolean isValid = deltaTime < (30 * 60 * 1000);
        return isValid;
    }

    public void destroyAd() {
        if(fbNativeAd != null) {
            try {
                fbNativeAd.unregisterView();
                fbNativeAd.destroy();
            } catch(Exception ex) {
                Logger.logException(ex);
            }
        }

        if(admobNativeAd != null) {
            admobNativeAd.destroy();
        }
    }
}
