/*
 * Main-thread consumer of an ad fetched by LoadAdCallable. It uses the arriving ad only to pick
 * Facebook or AdMob binding, and the binder rereads adMap by the holder's current position. The
 * row is hidden when binding fails. Nothing happens when no ad arrived or the adapter is
 * destroyed.
 */
package video.videoplayer.hdplayer.adapter

import rx.functions.Action1
import video.videoplayer.hdplayer.adapter.holder.AdViewHolder
import video.videoplayer.hdplayer.model.FxNativeAd

internal class AdLoadSubscriber(private val adapter: BaseAdAdapter<*>, private val holder: AdViewHolder, private val owner: BaseAdAdapter<*>, private val position: Int) : Action1<FxNativeAd> {


    public override fun call(fxNativeAd: FxNativeAd?) {
        if (fxNativeAd != null && !adapter.destroyed) {
            when (fxNativeAd.adType!!) {
                FxNativeAd.AdType.FACEBOOK -> {
                    if (!adapter.showFacebookAd(holder)) adapter.hideAdView(holder)
                    return
                }
                FxNativeAd.AdType.ADMOB -> {
                    if (!adapter.showAdmobAd(holder)) adapter.hideAdView(holder)
                    return
                }
                else -> return
            }
        }
    }
}
