package video.videoplayer.hdplayer.manager

import com.facebook.ads.AdError
import com.facebook.ads.NativeAdsManager
import video.videoplayer.hdplayer.MyApplication

class MainNativeAdsListener(private val owner: AdManager) : NativeAdsManager.Listener {
    override fun onAdsLoaded() {
        MyApplication.getInstance().logEvent("ads", "func", "onAdsLoaded - list")
        // Fires at most once per pending request. The flag is cleared here and set again when
        // getPrimaryAd comes back empty.
        if (!owner.destroyed && owner.callbackPending.get()) {
            owner.callbackPending.set(false)
            owner.adsLoadedCallback?.invoke()
        }
    }

    override fun onAdError(adError: AdError) {
        MyApplication.getInstance().logEvent("ads", "func", "onError - list: ${adError.errorMessage}")
    }
}
