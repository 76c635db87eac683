/*
 * Base activity that loads ads when created and releases them when destroyed, and hands the loaded
 * ads to adapters through AdBehavior. onCreate first requests a native ad, using the ad set parsed
 * from preferences and the subclass's placement, and then registers an AdReloadAction as the
 * manager's loaded callback. After that it loads a banner, but only when isBannerEnabled returns
 * true, which is off by default. Subclasses change this by overriding the enabled checks,
 * adPlacement or adSet.
 */
package video.videoplayer.hdplayer.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.google.gson.Gson
import video.videoplayer.hdplayer.AppPreferences
import video.videoplayer.hdplayer.contract.AdBehavior
import video.videoplayer.hdplayer.manager.AdManager
import video.videoplayer.hdplayer.manager.AdPlacement
import video.videoplayer.hdplayer.model.AdSetModel
import video.videoplayer.hdplayer.model.FxNativeAd

abstract class BaseAdActivity : AppCompatActivity(), AdBehavior {
    private val bannerEnabled: Boolean
    private val nativeAdEnabled: Boolean
    open val adPlacement: AdPlacement = AdPlacement.NATIVE_MAINLIST
    private val adManager: AdManager
    /**
     * Each access asks the manager again, so adapters reading primaryAd through AdBehavior get
     * whatever is current at that moment.
     */
    override val primaryAd: FxNativeAd?
        get() = adManager.getPrimaryAd()

    open val adSet: AdSetModel?
        get() {
            // The stored JSON is parsed afresh on every access; null when no ad set has been
            // stored.
            val st = AppPreferences.getString(AppPreferences.adsetKey, null)
            return if (st != null) Gson().fromJson<AdSetModel>(st, AdSetModel::class.java) else null
        }

    open val secondaryAd: FxNativeAd?
        get() = adManager.getSecondaryAd()

    abstract fun onAdReady()

    open fun isBannerEnabled(): Boolean {
        return bannerEnabled
    }

    open fun isNativeAdEnabled(): Boolean {
        return nativeAdEnabled
    }

    init {
        // Defaults are banner off and native on; the manager is created here so it exists before
        // onCreate uses it.
        bannerEnabled = false
        nativeAdEnabled = true
        adManager = AdManager()
    }

    private fun loadBanner() {
        if (isBannerEnabled())
            adManager.loadBannerAd(this, adSet)
    }

    private fun loadNativeAd() {
        if (isNativeAdEnabled()) {
            adManager.loadNativeAd(this, adSet, adPlacement)
            adManager.adsLoadedCallback = AdReloadAction(this)
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadNativeAd()
        loadBanner()
    }

    protected override fun onDestroy() {
        // Ads are released before the superclass tears the activity down.
        adManager.destroy()
        super.onDestroy()
    }
}
