/*
 * Keeps two pools of native ads, a main one for the list or network placement and an exit one,
 * each filled from Admob through an AdLoader and from the second network through a
 * NativeAdsManager, plus a single banner docked at the bottom of an activity. Callers first run
 * loadNativeAd or the two configure methods, which read the ad set, build each loader once and
 * start the first loads. getPrimaryAd and getSecondaryAd then hand out one ad per call,
 * alternating networks and starting Admob refills as a pool runs dry. An empty getPrimaryAd arms
 * callbackPending, so MainNativeAdsListener calls adsLoadedCallback on the next second-network
 * load.
 */
package video.videoplayer.hdplayer.manager

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdsManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import java.util.concurrent.atomic.AtomicBoolean
import video.videoplayer.hdplayer.MyApplication
import video.videoplayer.hdplayer.R
import video.videoplayer.hdplayer.adapter.DimenUtils
import video.videoplayer.hdplayer.adapter.holder.AdViewHolder
import video.videoplayer.hdplayer.model.AdInfo
import video.videoplayer.hdplayer.model.AdSetModel
import video.videoplayer.hdplayer.model.FxNativeAd

class AdManager {
    /**
     * Set by destroy; once set, showBanner drops arriving ads and MainNativeAdsListener skips the
     * loaded callback.
     */
    internal var destroyed: Boolean = false
    private var mainAdmobLoader: AdLoader? = null
    private var exitAdmobLoader: AdLoader? = null
    private var mainFanManager: NativeAdsManager? = null
    private var exitFanManager: NativeAdsManager? = null
    private var bannerAdmobLoader: AdLoader? = null
    private var bannerFanManager: NativeAdsManager? = null
    /**
     * The banner on screen; while it is non-null showBanner refuses any further banner, and
     * destroy releases it.
     */
    private var bannerAd: FxNativeAd? = null
    /**
     * Invoked by MainNativeAdsListener when the main second-network manager finishes a load while
     * callbackPending is set, at most once per arming.
     */
    var adsLoadedCallback: (() -> Unit)? = null
    /**
     * Orders pick the first network while a pool has served nothing yet: Admob goes first only
     * when its order is strictly greater, so the defaults (Admob 1, this 0) start with Admob and
     * equal orders start with the second network.
     */
    private var mainFabOrder = 0
    private var exitFabOrder = 0
    /**
     * Set by configureMainAds; NATIVE_NETWORK makes it turn auto refresh off on the main
     * second-network manager.
     */
    private var adSlotType = AdPlacement.NATIVE_MAINLIST

    /**
     * Default keys used until an ad set supplies its own; configureMainAds swaps in the network
     * keys for NATIVE_NETWORK.
     */
    private var mainAdmobKey: String = MyApplication.AD_KEY_ADMOB_LOCAL_LIST
    private var exitAdmobKey: String = MyApplication.AD_KEY_ADMOB_EXIT

    private var mainFabKey: String? = MyApplication.AD_KEY_FAN_LOCAL_LIST
    private var exitFabKey: String? = MyApplication.AD_KEY_FAN_EXIT


    /**
     * Admob ads waiting to be served, oldest first; this class only takes from and clears them,
     * while its Admob loaders deliver to MainAdLoadedListener and ExitAdLoadedListener, which are
     * given this manager.
     */
    internal val mainAdmobAds = mutableListOf<FxNativeAd>()
    internal val exitAdmobAds = mutableListOf<FxNativeAd>()
    /**
     * Network that served the last ad of each pool; the next request tries the other network
     * first, so the two alternate.
     */
    private var lastMainAdType = PromoType.NONE
    private var lastExitAdType = PromoType.NONE
    /**
     * When both flags of a pool are off, its getter returns null without touching any loader.
     */
    private var mainAdmobEnabled = true
    private var exitAdmobEnabled = true
    private var mainFabEnabled = true
    private var exitFabEnabled = true
    private var mainAdmobOrder = 1
    private var exitAdmobOrder = 1
    /**
     * Starts armed so the first main second-network load fires adsLoadedCallback;
     * MainNativeAdsListener clears it and getPrimaryAd sets it again on an empty result.
     */
    internal val callbackPending = AtomicBoolean(true)
    /**
     * Ads asked per load: 5 for the list placement and 1 for the network placement, set in
     * configureMainAds; the exit pool always asks for 5.
     */
    private var mainAdCount = 5
    private var exitAdCount = 5

    /**
     * Serves the oldest valid Admob exit ad. Invalid ads are pruned from the end backward, so
     * removeAt never shifts an unvisited item. A new batch is requested when taking an ad empties
     * the pool or when nothing was there, so a null now may become an ad on a later call.
     */
    private fun pollExitAdmobAd(): FxNativeAd? {
        if (!exitAdmobEnabled) return null
        if (!exitAdmobAds.isEmpty()) {
            var i = exitAdmobAds.size
            while (--i >= 0) {
                if (!exitAdmobAds[i].isValidAdmob()) exitAdmobAds.removeAt(i)
            }
            if (!exitAdmobAds.isEmpty()) {
                val result = exitAdmobAds.removeAt(0)
                if (exitAdmobAds.size < 1) loadExitAdmobAds()
                return result
            }
        }
        loadExitAdmobAds()
        return null
    }

    /**
     * Main-pool twin of pollExitAdmobAd. Example: with three queued ads whose middle one is
     * invalid, the call returns the first, leaves one queued and starts no load.
     */
    private fun pollMainAdmobAd(): FxNativeAd? {
        if (!mainAdmobEnabled) return null
        if (!mainAdmobAds.isEmpty()) {
            var i = mainAdmobAds.size
            while (--i >= 0) {
                if (!mainAdmobAds[i].isValidAdmob()) mainAdmobAds.removeAt(i)
            }
            if (!mainAdmobAds.isEmpty()) {
                val result = mainAdmobAds.removeAt(0)
                if (mainAdmobAds.size < 1) loadMainAdmobAds()
                return result
            }
        }
        loadMainAdmobAds()
        return null
    }

    /**
     * Takes the next exit ad only once the manager reports loaded; an invalidated ad is destroyed
     * and null returned without trying another. Unlike the Admob poll, this method starts no load.
     */
    private fun pollExitFanAd(): FxNativeAd? {
        if (!exitFabEnabled) return null
        var result: FxNativeAd?
        var ad: NativeAd? = null
        try {
            result = if (exitFanManager?.isLoaded == true) {
                ad = exitFanManager?.nextNativeAd()
                when {
                    ad == null -> {
                        null
                    }
                    ad.isAdInvalidated -> {
                        ad.destroy()
                        null
                    }
                    else -> FxNativeAd(ad)
                }
            } else null
        } catch (ex: Exception) {
            // An ad already taken when the exception hit is destroyed here rather than dropped
            // unreleased.
            if (ad != null) ad.destroy()
            result = null
        }

        return result
    }

    /**
     * Same steps on the main manager; returns null while that manager is missing, not yet loaded
     * or out of ads.
     */
    private fun pollMainFanAd(): FxNativeAd? {
        if (!mainFabEnabled) return null
        var result: FxNativeAd?
        var ad: NativeAd? = null
        try {
            result = if (mainFanManager?.isLoaded == true) {
                ad = mainFanManager?.nextNativeAd()
                when {
                    ad == null -> {
                        null
                    }
                    ad.isAdInvalidated -> {
                        ad.destroy()
                        null
                    }
                    else -> FxNativeAd(ad)
                }
            } else null
        } catch (ex: Exception) {
            if (ad != null) ad.destroy()
            result = null
        }

        return result
    }

    /**
     * Requests exitAdCount ads only when the loader exists and is idle: a null loader makes the
     * check null rather than false, so nothing happens, and a load in flight is never doubled.
     */
    private fun loadExitAdmobAds() {
        if (!exitAdmobEnabled) return
        if (exitAdmobLoader?.isLoading == false) {
            val builder = AdRequest.Builder()
            exitAdmobLoader?.loadAds(builder.build(), exitAdCount)
        }
    }

    /**
     * Same guard for the main pool, asking for mainAdCount ads, 5 or 1 by placement.
     */
    private fun loadMainAdmobAds() {
        if (!mainAdmobEnabled) return
        if (mainAdmobLoader?.isLoading == false) {
            val builder = AdRequest.Builder()
            mainAdmobLoader?.loadAds(builder.build(), mainAdCount)
        }
    }

    /**
     * Serves one main-pool ad, trying first the network that did not serve last time and falling
     * back to the other. Example: after an Admob ad, the next call asks the second network first
     * and takes Admob only if it has none. Any exception yields null without arming
     * callbackPending.
     */
    fun getPrimaryAd(): FxNativeAd? {
        if (!mainAdmobEnabled && !mainFabEnabled) return null
        var result: FxNativeAd?
        try {
            result = when (lastMainAdType) {
                PromoType.ADMOB -> pollMainFanAd() ?: pollMainAdmobAd()
                PromoType.FAB -> pollMainAdmobAd() ?: pollMainFanAd()
                else -> if (mainAdmobOrder > mainFabOrder) pollMainAdmobAd() ?: pollMainFanAd()
                else pollMainFanAd() ?: pollMainAdmobAd()
            }
            if (result == null) {
                callbackPending.set(true)
            } else {
                lastMainAdType = if (result.getAdType() === FxNativeAd.AdType.ADMOB) {
                    PromoType.ADMOB
                } else {
                    PromoType.FAB
                }
            }
        } catch (ex: Exception) {
            result = null
        }
        return result
    }

    /**
     * Exit counterpart of getPrimaryAd with the same alternation, except that an empty result does
     * not arm callbackPending, so no callback ever reports exit ads.
     */
    fun getSecondaryAd(): FxNativeAd? {
        if (!exitAdmobEnabled && !exitFabEnabled) return null
        var result: FxNativeAd?
        try {
            result = when (lastExitAdType) {
                PromoType.ADMOB -> pollExitFanAd() ?: pollExitAdmobAd()
                PromoType.FAB -> pollExitAdmobAd() ?: pollExitFanAd()
                else -> if (exitAdmobOrder > exitFabOrder) pollExitAdmobAd()
                    ?: pollExitFanAd() else pollExitFanAd() ?: pollExitAdmobAd()
            }

            if (result != null) {
                lastExitAdType = if (result.getAdType() === FxNativeAd.AdType.ADMOB) {
                    PromoType.ADMOB
                } else {
                    PromoType.FAB
                }
            }
        } catch (ex: Exception) {
            result = null
        }
        return result
    }

    /**
     * Stops auto refresh of both pool managers and releases queued Admob ads and the banner. The
     * finally block empties both lists even if a destroyAd throws, which ends that loop early.
     * With every loader field null, later polls start no loads, though a later configure call
     * would build new loaders.
     */
    fun destroy() {
        destroyed = true
        mainFanManager?.disableAutoRefresh()
        exitFanManager?.disableAutoRefresh()
        try {
            for (ad in mainAdmobAds) ad.destroyAd()
            for (ad in exitAdmobAds) ad.destroyAd()
        } catch (ex: Exception) {

        } finally {
            mainAdmobAds.clear()
            exitAdmobAds.clear()
        }
        bannerAd?.destroyAd()
        bannerAd = null
        bannerAdmobLoader = null
        bannerFanManager = null
        mainFanManager = null
        exitFanManager = null
        mainAdmobLoader = null
        exitAdmobLoader = null
    }

    /**
     * Applies the exit section when present, falling back to the default exit keys for missing
     * keys, then builds each enabled loader that does not exist yet and starts its first load.
     * Because loaders are built once, a later call with a new key keeps the old loader; a failed
     * build leaves it null, which turns later Admob loads into no-ops.
     */
    fun configureExitAds(context: Context, model: AdSetModel?) {
        if (model != null) {
            val admob = model.exit?.admob
            if (admob != null) {
                exitAdmobEnabled = admob.enable
                exitAdmobOrder = admob.order
                exitAdmobKey = admob.key ?: MyApplication.AD_KEY_ADMOB_EXIT
            }
            val fab = model.exit?.fab
            if (fab != null) {
                exitFabEnabled = fab.enable
                exitFabOrder = fab.order
                exitFabKey = fab.key ?: MyApplication.AD_KEY_FAN_EXIT
            }
        }
        if (exitAdmobEnabled && exitAdmobLoader == null) {
            try {
                exitAdmobLoader = AdLoader.Builder(context, exitAdmobKey)
                    .forUnifiedNativeAd(ExitAdLoadedListener(this))
                    .withAdListener(ExitAdListener())
                    .withNativeAdOptions(
                        NativeAdOptions.Builder()
                            .setVideoOptions(VideoOptions.Builder().build()).build()
                    ).build()
            } catch (builderError: Exception) {
                exitAdmobLoader = null
            }
            loadExitAdmobAds()
        }
        if (exitFabEnabled && exitFanManager == null) {
            try {
                exitFanManager = NativeAdsManager(context, exitFabKey, exitAdCount)
                exitFanManager?.setListener(ExitNativeAdsListener())
                exitFanManager?.loadAds(NativeAdBase.MediaCacheFlag.ALL)
            } catch (ex: Exception) {
                // With the manager null, this pool serves Admob only; the failure is reported to
                // Crashlytics only when Fabric is running.
                exitFanManager = null
                if (io.fabric.sdk.android.Fabric.isInitialized()) {
                    com.crashlytics.android.Crashlytics.log(Log.ERROR, "FAN", "FAN error")
                    com.crashlytics.android.Crashlytics.logException(ex)
                }
            }
        }
    }

    /**
     * Picks the section, batch size and default keys by placement: NATIVE_NETWORK reads the
     * network section with 1 ad per load, any other placement reads the list section with 5.
     * Section values override the enable, order and key fields only when that section exists.
     * Loaders are built once, so a repeat call changes the batch size but not an existing loader's
     * key.
     */
    fun configureMainAds(context: Context, model: AdSetModel?, adSlotType: AdPlacement) {
        this.adSlotType = adSlotType
        val admob: AdInfo?
        val fab: AdInfo?
        var defaultAdmobKey = MyApplication.AD_KEY_ADMOB_LOCAL_LIST
        var fabKeyDefault = MyApplication.AD_KEY_FAN_LOCAL_LIST
        if (adSlotType == AdPlacement.NATIVE_NETWORK) {
            defaultAdmobKey = MyApplication.AD_KEY_ADMOB_NETWORK
            fabKeyDefault = MyApplication.AD_KEY_FAN_NETWORK
        }
        if (model != null) {
            if (adSlotType == AdPlacement.NATIVE_NETWORK) {
                admob = model.network?.admob
                fab = model.network?.fab
                mainAdCount = 1
            } else {
                admob = model.list?.admob
                fab = model.list?.fab
                mainAdCount = 5
            }
            if (admob != null) {
                mainAdmobEnabled = admob.enable
                mainAdmobOrder = admob.order
                mainAdmobKey = admob.key ?: defaultAdmobKey
            }
            if (fab != null) {
                mainFabEnabled = fab.enable
                mainFabOrder = fab.order
                mainFabKey = fab.key ?: fabKeyDefault
            }
        } else {
            // A null model resets the keys and the batch size to the placement defaults and keeps
            // the earlier enable and order values.
            mainAdCount = if (adSlotType == AdPlacement.NATIVE_NETWORK) 1 else 5
            this.mainAdmobKey = defaultAdmobKey
            this.mainFabKey = fabKeyDefault
        }
        if (mainAdmobEnabled && mainAdmobLoader == null) {
            try {
                mainAdmobLoader = AdLoader.Builder(context, mainAdmobKey)
                    .forUnifiedNativeAd(MainAdLoadedListener(this))
                    .withAdListener(MainAdListener())
                    .withNativeAdOptions(
                        NativeAdOptions.Builder()
                            .setVideoOptions(VideoOptions.Builder().build()).build()
                    ).build()
            } catch (builderError: Exception) {
                mainAdmobLoader = null
            }

            loadMainAdmobAds()
        }
        if (mainFabEnabled && mainFanManager == null) {
            try {
                mainFanManager = NativeAdsManager(context, mainFabKey, mainAdCount)
                mainFanManager?.setListener(MainNativeAdsListener(this))
                // Only the network placement turns auto refresh off, and it does so before the
                // first load.
                if(this.adSlotType == AdPlacement.NATIVE_NETWORK) mainFanManager?.disableAutoRefresh()
                mainFanManager?.loadAds(NativeAdBase.MediaCacheFlag.ALL)
            } catch (ex: Exception) {
                mainFanManager = null
                if (io.fabric.sdk.android.Fabric.isInitialized()) {
                    com.crashlytics.android.Crashlytics.log(Log.ERROR, "FAN", "FAN error")
                    com.crashlytics.android.Crashlytics.logException(ex)
                }
            }
        }
    }

    /**
     * Sets up the main pool for the activity's placement and the exit pool, and starts their
     * first loads.
     */
    fun loadNativeAd(context: Context, model: AdSetModel?, adSlotType: AdPlacement) {
        configureMainAds(context, model, adSlotType)
        configureExitAds(context, model)
    }

    /**
     * The banner is one native ad row docked at the bottom of the activity's content, above which
     * the activity's own layout is lifted by the row's height. The ad set has no banner section,
     * so the list section's enable flags say which network may fill it, with the banner keys;
     * Admob is asked first and the second network when Admob is off or fails.
     */
    fun loadBannerAd(activity: Activity, model: AdSetModel?) {
        // A missing model or list section leaves both networks allowed.
        val admobEnabled = model?.list?.admob?.enable ?: true
        val fabEnabled = model?.list?.fab?.enable ?: true
        if (admobEnabled) {
            // Asks for a single ad; the delivered ad goes straight to showBanner, which keeps at
            // most one.
            bannerAdmobLoader = AdLoader.Builder(activity, MyApplication.admobBannerId)
                .forUnifiedNativeAd { ad -> showBanner(activity, FxNativeAd(ad)) }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        // Falls back to the second network only if the list section allows it;
                        // Admob is not asked again.
                        if (fabEnabled) loadFanBanner(activity)
                    }
                }).build()
            bannerAdmobLoader?.loadAds(AdRequest.Builder().build(), 1)
        } else if (fabEnabled) {
            loadFanBanner(activity)
        }
    }

    /**
     * Loads one ad with auto refresh off and shows it once loaded; an error is only logged, so no
     * banner appears. The manager is kept in bannerFanManager, which destroy clears.
     */
    private fun loadFanBanner(activity: Activity) {
        val manager = NativeAdsManager(activity, MyApplication.fbBannerId, 1)
        manager.setListener(object : NativeAdsManager.Listener {
            override fun onAdsLoaded() {
                val ad = manager.nextNativeAd()
                if (ad != null) showBanner(activity, FxNativeAd(ad))
            }

            override fun onAdError(adError: AdError) {
                MyApplication.getInstance().logEvent("ads", "func", "onError - banner: ${adError.errorMessage}")
            }
        })
        manager.disableAutoRefresh()
        manager.loadAds(NativeAdBase.MediaCacheFlag.ALL)
        bannerFanManager = manager
    }

    /**
     * Adds the ad row at the bottom of the content frame and gives the first content child a
     * bottom margin of the row's height so the two do not overlap. The ad is destroyed instead
     * when the activity is finishing, the content view is missing or empty, or binding fails; only
     * a successful bind stores it, so a failed ad leaves room for a later one.
     */
    private fun showBanner(activity: Activity, ad: FxNativeAd) {
        // An ad that arrives after destroy, or a second one, is dropped.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        if (destroyed || bannerAd != null || activity.isFinishing || content == null || content.childCount == 0) {
            ad.destroyAd()
            return
        }
        val screen = content.getChildAt(0)
        val banner = LayoutInflater.from(activity).inflate(R.layout.layout_local_list_ad, content, false)
        val holder = AdViewHolder(banner)
        try {
            if (ad.adType == FxNativeAd.AdType.ADMOB) holder.bindAdmobAd(ad.admobNativeAd) else holder.bindFacebookAd(ad.fbNativeAd)
        } catch (ex: Exception) {
            ad.destroyAd()
            return
        }
        bannerAd = ad
        // toInt is needed because this ARGB literal exceeds Int.MAX_VALUE and is therefore typed
        // Long in Kotlin.
        banner.setBackgroundColor(0xFFF9F9F9.toInt())
        (banner.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM
        content.addView(banner)
        // The row's height, as the list adapters count it.
        (screen.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = DimenUtils.getDimen(R.dimen.thumb_height) + 2 * DimenUtils.getDimen(R.dimen.row_padding)
        screen.requestLayout()
    }
}
