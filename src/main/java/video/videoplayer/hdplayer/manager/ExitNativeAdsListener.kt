/*
 * Second-network listener for the exit pool that only logs loads and errors as app events; unlike
 * MainNativeAdsListener, it never calls the ad manager back.
 */
package video.videoplayer.hdplayer.manager

import com.facebook.ads.AdError
import com.facebook.ads.NativeAdsManager
import video.videoplayer.hdplayer.MyApplication

class ExitNativeAdsListener : NativeAdsManager.Listener {
    override fun onAdsLoaded() {
        MyApplication.getInstance().logEvent("ads", "func", "onAdsLoaded - exit")
    }

    override fun onAdError(adError: AdError) {
        MyApplication.getInstance().logEvent("ads", "func", "onError - exit: ${adError.errorMessage}")
    }
}
