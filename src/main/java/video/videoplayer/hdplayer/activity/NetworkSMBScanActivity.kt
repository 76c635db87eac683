/*
 * Runs the SMB host-scan screen: it sets up the toolbar and host list, starts a scan as soon as it
 * is created, and shows one native ad. Scan results go from HostScanner to an SmbScanCallback
 * built around this activity, and startScan resets the list and progress views before each run.
 * onAdReady, which AdReloadAction also invokes, fills either the AdMob or the Facebook ad group
 * from primaryAd. onCreate must set the layout before setupViews, and run setupViews before
 * startScan. onDestroy stops the scanner and frees the ad.
 */
package video.videoplayer.hdplayer.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.bumptech.glide.Glide

import com.facebook.ads.AdOptionsView
import com.facebook.android.gms.ads.AdHelper

import app.solrelia.HostScanner

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import video.videoplayer.hdplayer.ViewIds

import video.videoplayer.hdplayer.R
import video.videoplayer.hdplayer.adapter.NetworkScanAdapter
import video.videoplayer.hdplayer.manager.AdPlacement
import video.videoplayer.hdplayer.model.FxNativeAd
import video.videoplayer.hdplayer.model.NetworkConfig

class NetworkSMBScanActivity : BaseAdActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, NetworkSMBScanActivity::class.java))
        }
    }

    override val adPlacement = AdPlacement.NATIVE_NETWORK

    /**
     * Ad currently shown; it is destroyed when replaced in onAdReady and in onDestroy.
     */
    private var nativeAd: FxNativeAd? = null

    private val networkName = NetworkConfig.NetworkType.SMB.name

    /**
     * One scanner per activity; each start clears its old subscriptions and counters, so a rescan
     * replaces any scan still running.
     */
    private val scanner = HostScanner()

    // The views of activity_network_smbscan, looked up by id on each use; all are in the layout.
    private val toolbar get() = findViewById<Toolbar>(ViewIds.toolbar)!!
    private val recyclerView get() = findViewById<RecyclerView>(ViewIds.recyclerView)!!
    private val rescanBtn get() = findViewById<TextView>(ViewIds.rescanBtn)!!
    private val btnNext get() = findViewById<View>(ViewIds.btnNext)!!
    private val ivManual get() = findViewById<ImageView>(ViewIds.ivManual)!!
    private val pbLoading get() = findViewById<ProgressBar>(ViewIds.pbLoading)!!
    private val adGroup get() = findViewById<View>(ViewIds.adGroup)!!
    private val group_admob get() = findViewById<UnifiedNativeAdView>(ViewIds.group_admob)!!
    private val group_fb get() = findViewById<RelativeLayout>(ViewIds.group_fb)!!
    private val admob_media get() = findViewById<ImageView>(ViewIds.admob_media)!!
    private val tv_admob_title get() = findViewById<TextView>(ViewIds.tv_admob_title)!!
    private val btn_admob_call_action get() = findViewById<Button>(ViewIds.btn_admob_call_action)!!
    private val group_choices get() = findViewById<LinearLayout>(ViewIds.group_choices)!!
    private val fab_native_ad_layout get() = findViewById<NativeAdLayout>(ViewIds.fab_native_ad_layout)!!
    private val tv_title get() = findViewById<TextView>(ViewIds.tv_title)!!
    private val btn_call_action get() = findViewById<Button>(ViewIds.btn_call_action)!!
    private val media get() = findViewById<MediaView>(ViewIds.media)!!

    /**
     * setup controls & viewgroups from resource
     */
    private fun setupViews() {

        toolbar.setTitleTextColor(getColor(android.R.color.white))
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.actionbar_secret_color)))
        // The enum name gives the prefix, so the title reads "SMB " followed by the config string.
        supportActionBar?.title = "$networkName ${getString(R.string.config)}"

        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.layoutManager = LinearLayoutManager(this)
        // startScan casts this adapter back to NetworkScanAdapter, so setupViews must run before
        // any scan starts.
        recyclerView.adapter = NetworkScanAdapter(this)

        rescanBtn.setOnClickListener(SmbScanClickListener(this))
        btnNext.setOnClickListener(SmbChooseClickListener(this))
        ivManual.setOnClickListener(SmbManualClickListener(this))
    }

    /**
     * start netwrok  scanner
     */
    internal fun startScan() {
        // The spinner shows and rescan hides while probing; nothing in this method restores them.
        pbLoading.visibility = View.VISIBLE
        rescanBtn.visibility = View.INVISIBLE
        val adapter = recyclerView.adapter as NetworkScanAdapter
        // Clearing first keeps hosts from an earlier scan out of the new list.
        adapter.clear()
        scanner.start(SmbScanCallback(this))
    }

    override fun onAdReady() {
        // Frees the previous ad before taking the current primaryAd, which may be null and then
        // shows nothing new.
        nativeAd?.destroyAd()
        nativeAd = primaryAd

        // Both branches can run; the Facebook one comes second and hides the AdMob group, so a
        // Facebook ad wins when both are present.
        if (nativeAd?.admobNativeAd != null) {
            val admobAd = nativeAd?.admobNativeAd

            adGroup.visibility = View.VISIBLE
            group_admob.visibility = View.VISIBLE
            group_fb.visibility = View.GONE

            // Only the first image is used; its drawable is preferred, and Glide loads the image's
            // uri when there is no drawable.
            if (admobAd?.images != null && (admobAd?.images?.size ?: 0) > 0) {
                val drawable: Drawable? = admobAd?.images!![0].drawable
                val adImage = admob_media

                if (drawable != null) {
                    adImage.setImageDrawable(drawable)
                } else {
                    Glide.with(this)
                            .load(admobAd.images!![0].uri)
                            .into(adImage)
                }
            }

            // Asset views are assigned before setNativeAd so the AdMob view can bind them to the
            // ad.
            group_admob.headlineView = tv_admob_title
            (group_admob.headlineView as TextView).text = admobAd?.headline

            group_admob.callToActionView = btn_admob_call_action
            // INVISIBLE rather than GONE keeps the button's space in the layout when there is no
            // call to action.
            if (admobAd?.callToAction == null) {
                group_admob.callToActionView.visibility = View.INVISIBLE
            } else {
                group_admob.callToActionView.visibility = View.VISIBLE
                (group_admob.callToActionView as Button).text = admobAd.callToAction
            }

            group_admob.setNativeAd(admobAd)
        }


        if (nativeAd?.fbNativeAd != null) {
            val fbAd = nativeAd?.fbNativeAd

            adGroup.visibility = View.VISIBLE
            group_admob.visibility = View.GONE
            group_fb.visibility = View.VISIBLE

            if (group_choices != null) {
                // Clearing first keeps repeated onAdReady calls from stacking ad option views.
                group_choices.removeAllViews()
                val adChoicesView = AdOptionsView(adGroup.context, fbAd, fab_native_ad_layout)
                group_choices.addView(adChoicesView)
            }

            if (tv_title != null) {
                // Advertiser name is preferred; the headline is the fallback.
                if (fbAd?.advertiserName != null) {
                    tv_title.text = fbAd.advertiserName
                } else {
                    tv_title.text = fbAd?.adHeadline
                }
            }

            if (btn_call_action != null) {
                btn_call_action.text = fbAd?.adCallToAction
            }

            // Media, title and button are the views that respond to clicks; adGroup is the
            // container passed for the ad.
            val clickableViews = java.util.ArrayList<View>()
            clickableViews.add(media)
            clickableViews.add(tv_title)
            clickableViews.add(btn_call_action)
            fbAd?.registerViewForInteraction(adGroup, media, clickableViews)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdHelper.loadAds(this)
        // The view getters call findViewById with !!, so the layout must be set before setupViews
        // touches them.
        setContentView(R.layout.activity_network_smbscan)
        setupViews()
        // A scan starts on every creation, so a recreated activity scans again from zero with a
        // new scanner.
        startScan()
    }

    override fun onDestroy() {
        // Cancelling the subscriptions first keeps scan callbacks from reaching the activity once
        // it is torn down.
        scanner.stop()
        nativeAd?.destroyAd()
        super.onDestroy()
    }
}
