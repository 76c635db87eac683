package video.videoplayer.hdplayer.manager

import com.google.android.gms.ads.formats.UnifiedNativeAd
import video.videoplayer.hdplayer.MyApplication
import video.videoplayer.hdplayer.model.FxNativeAd

/**
 * Adds each loaded Admob ad to the exit pool. Like the second network's exit listener, it never
 * fires the ads-loaded callback.
 */
class ExitAdLoadedListener(private val owner: AdManager) : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
        // After destroy, each loaded ad is released at once, so nothing is pooled once the owner
        // is gone.
        if (owner.destroyed) {
            ad.destroy()
            return
        }
        MyApplication.getInstance().logEvent("ads", "func", "onUnifiedNativeAdLoaded - exit")
        owner.exitAdmobAds.add(FxNativeAd(ad))
    }
}
