/*
 * Runs off the main thread to fetch the current primary ad from the adapter's AdBehavior and cache
 * it in adMap at the row's position. The ad is returned for binding only while the adapter is not
 * destroyed; otherwise the result is null.
 */
package video.videoplayer.hdplayer.adapter

import video.videoplayer.hdplayer.adapter.holder.AdViewHolder
import video.videoplayer.hdplayer.model.FxNativeAd
import java.util.concurrent.Callable

internal class LoadAdCallable(private val adapter: BaseAdAdapter<*>, private val holder: AdViewHolder, private val owner: BaseAdAdapter<*>, private val position: Int) : Callable<FxNativeAd> {

    public override fun call(): FxNativeAd? {
        val fxNativeAd = adapter.adBehavior.primaryAd
        if (fxNativeAd != null) {
            adapter.adMap[position] = fxNativeAd
            if (!adapter.destroyed) {
                return fxNativeAd
            }
        }
        return null
    }
}
