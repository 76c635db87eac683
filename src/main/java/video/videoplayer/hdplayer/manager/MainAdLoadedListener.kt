package video.videoplayer.hdplayer.manager

import com.google.android.gms.ads.formats.UnifiedNativeAd
import video.videoplayer.hdplayer.MyApplication
import video.videoplayer.hdplayer.model.FxNativeAd

/**
 * Adds each loaded Admob ad to the main pool and, like the second network's main listener, fires
 * the ads-loaded callback at most once per pending request.
 */
class MainAdLoadedListener(private val owner: AdManager) : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
        // An ad that arrives after destroy is released instead of pooled.
        if (owner.destroyed) {
            ad.destroy()
            return
        }
        MyApplication.getInstance().logEvent("ads", "func", "onUnifiedNativeAdLoaded - list")
        owner.mainAdmobAds.add(FxNativeAd(ad))
        // The flag is cleared before the callback, so later ads of the same request are only
        // pooled and do not call it again.
        if (owner.callbackPending.get()) {
            owner.callbackPending.set(false)
            owner.adsLoadedCallback?.invoke()
        }
    }
}
