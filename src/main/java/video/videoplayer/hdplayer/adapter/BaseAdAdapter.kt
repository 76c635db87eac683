/*
 * RecyclerView adapter that mixes native-ad rows into Realm-backed content rows in one list. Ad
 * rows are placeholder models, empty VideoMetadata or NetworkConfig, inserted at an interval
 * derived from screen size. Every data callback strips all placeholders and destroys cached ads,
 * applies the change, reinserts placeholders and notifies. When an ad row is bound, an ad cached
 * in adMap for that position is shown directly. Otherwise the row is hidden, LoadAdCallable
 * fetches the primary ad on an IO thread into adMap, and AdLoadSubscriber binds it on the main
 * thread.
 */
package video.videoplayer.hdplayer.adapter

import android.support.v4.util.SimpleArrayMap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.realm.RealmModel
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import video.videoplayer.hdplayer.R
import video.videoplayer.hdplayer.adapter.holder.AdViewHolder
import video.videoplayer.hdplayer.contract.AdBehavior
import video.videoplayer.hdplayer.contract.ItemsCallback
import video.videoplayer.hdplayer.logging.Logger
import video.videoplayer.hdplayer.model.FxNativeAd
import video.videoplayer.hdplayer.model.NetworkConfig
import video.videoplayer.hdplayer.model.VideoMetadata
import video.videoplayer.hdplayer.util.DeviceUtils

abstract class BaseAdAdapter<T : RealmModel>(private val modelClass: Class<T>, internal val adBehavior: AdBehavior, datas: MutableList<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemsCallback<T> {

    /**
     * The count includes ad placeholders; countNonAdItems gives content rows only.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Set by destroy; the background loader and the subscriber check it so that ads arriving
     * afterwards are not bound.
     */
    internal var destroyed = false
    /**
     * This is the caller's own list, mutated in place, holding both content and placeholders.
     */
    private val items: MutableList<T>
    /**
     * Ads are keyed by adapter position; clearAds empties the map on every data change because
     * positions shift.
     */
    internal val adMap = HashMap<Int, FxNativeAd>()

    abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    init {
        // Worked example: longer side 1920px, thumb_height 200 and row_padding 10 give a 220px
        // row, so (1920 - 440) / 220 = 6 in integer division.
        val point = DeviceUtils.getScreenSize()
        // rows that fit along the longer screen side, less two
        adInterval = (Math.max(point.x, point.y) - (DimenUtils.getDimen(R.dimen.thumb_height) + 2 * DimenUtils.getDimen(R.dimen.row_padding)) * 2) / (DimenUtils.getDimen(R.dimen.thumb_height) + 2 * DimenUtils.getDimen(R.dimen.row_padding))
        items = datas
        // Placeholders go in at construction, so the passed-in list gains ad rows at once.
        insertAds()
    }

    private fun clearAds() {
        Logger.debugWithTag("AdAdapter", "clearAd")
        // Going backwards keeps removals from shifting indices not yet visited.
        for (i in itemCount - 1 downTo 0) {
            if (isAdItem(items[i])) items.removeAt(i)
        }
        for (fxNativeAd in adMap.values) {
            fxNativeAd.destroyAd()
        }
        adMap.clear()
    }

    private fun insertAds() {
        // With interval 6 and 13 items, i=12 inserts at 12 and i=6 inserts at 5, leaving ads at
        // positions 5 and 13. Counting down keeps earlier insertions from moving later targets.
        if (itemCount >= adInterval) {
            for (i in itemCount downTo 1) {
                if (i % adInterval == 0) {
                    Logger.debugWithTag("AdAdapter", "insertAd $i")
                    // the first ad slot goes one row above the interval boundary
                    if (isVideoModelClass(modelClass)) {
                        (items as MutableList<Any>).add(i - if (i == adInterval) 1 else 0, VideoMetadata())
                    } else if (isNetworkModelClass(modelClass)) {
                        (items as MutableList<Any>).add(i - if (i == adInterval) 1 else 0, NetworkConfig())
                    }
                }
            }
            return
        }
        // Lists shorter than the interval, including an empty one, get a single ad row at the end.
        Logger.debugWithTag("AdAdapter", "insertAd last")
        if (isVideoModelClass(modelClass)) {
            (items as MutableList<Any>).add(VideoMetadata())
        } else if (isNetworkModelClass(modelClass)) {
            (items as MutableList<Any>).add(NetworkConfig())
        }

    }

    /**
     * Only ad rows are rebound; position counts every item so it matches adapter positions.
     */
    fun refreshAds() {
        var position = -1
        Logger.debugWithTag("AdAdapter", "refreshAd : " + javaClass.simpleName)
        for (item in items) {
            position++
            if (isAdItem(item)) {
                notifyItemChanged(position)
            }
        }
    }

    // view type 1 is an ad row, 2 a content row
    public override fun getItemViewType(position: Int): Int {
        return if (isAdItem(items[position])) 1 else 2
    }

    /**
     * Ad rows return early because onBindAdView manages their visibility; content rows are forced
     * visible before the subclass binds them.
     */
    public override fun onBindViewHolder(srcHolder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            onBindAdView(srcHolder, position)
            return
        }
        srcHolder.itemView.setVisibility(View.VISIBLE)
        onBindItemViewHolder(srcHolder, position)
    }

    /**
     * Type 1 gets the shared ad layout, and every other type goes to the subclass unchanged.
     */
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        Logger.debugWithTag("AdAdapter", "onCreateViewHolder")
        return if (viewType == 1) {
            AdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_local_list_ad, parent, false))
        } else onCreateItemViewHolder(parent, viewType)
    }

    /**
     * The destroyed flag is set first so pending loads stop binding. Ads are then freed and the
     * list emptied, including the caller's list because it is shared. No notify is sent.
     */
    fun destroy() {
        Logger.debugWithTag("AdAdapter", "destroy")
        destroyed = true
        clearAds()
        items.clear()
    }

    /**
     * The returned list is live and includes ad placeholders.
     */
    fun getItems(): List<T> {
        return items
    }

    fun countNonAdItems(): Int {
        val nonAd = items.filter { !isAdItem(it) }
        return nonAd.size
    }

    private fun onBindAdView(rvHolder: RecyclerView.ViewHolder, position: Int) {
        Logger.debugWithTag("AdAdapter", "onBindAdView : $position")
        rvHolder.itemView.setBackgroundColor(0xFFF9F9F9.toInt())
        if (rvHolder is AdViewHolder) {
            val adHolder = rvHolder as AdViewHolder?
            val fxNativeAd = adMap[position]

            if (fxNativeAd != null) {
                when (fxNativeAd.adType!!) {
                    FxNativeAd.AdType.FACEBOOK -> {
                        if (!showFacebookAd(adHolder!!)) hideAdView(adHolder)
                    }
                    FxNativeAd.AdType.ADMOB -> {
                        if (!showAdmobAd(adHolder!!)) hideAdView(adHolder)
                    }
                    else -> {
                    }
                }
            } else {
                // The row stays hidden until the async load binds it; each bind of an uncached
                // position starts its own load.
                hideAdView(adHolder!!)
                Single.fromCallable(LoadAdCallable(this, adHolder, this, position)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(AdLoadSubscriber(this, adHolder, this, position))
            }
        }
    }

    internal fun hideAdView(adHolder: AdViewHolder) {
        Logger.debugWithTag("AdAdapter", "hide")
        adHolder.clearAd()
        // INVISIBLE keeps the row's space in the layout.
        adHolder.itemView.setVisibility(View.INVISIBLE)
    }

    /**
     * The ad comes from the holder's current adapter position, which can differ from the position
     * it was loaded for. Any exception from binding is logged and returned as false so the caller
     * hides the row.
     */
    internal fun showFacebookAd(adHolder: AdViewHolder): Boolean {
        Logger.debugWithTag("AdAdapter", "showFab")
        try {
            adHolder.bindFacebookAd(adMap[adHolder.getAdapterPosition()]?.fbNativeAd)
            return true
        } catch (e: Exception) {
            Logger.logException(e)
            return false
        }

    }

    /**
     * Because placeholders are stripped first, indexList refers to positions in the ad-free list;
     * removal runs backwards so indices stay valid.
     */
    override fun onItemsRemoved(indexList: List<Int>) {
        Logger.debugWithTag("AdAdapter", "removed : $indexList")
        clearAds()
        for (i in itemCount - 1 downTo 0) {
            if (indexList.contains(i)) items.removeAt(i)
        }
        insertAds()
        notifyDataSetChanged()
    }

    /**
     * Keys are ad-free positions, applied in map order; each insertion sees the list as changed by
     * the earlier ones, so ascending keys land each item at its key.
     */
    override fun onItemsInserted(insertedMap: LinkedHashMap<Int, T>) {
        Logger.debugWithTag("AdAdapter", "inserted : " + insertedMap.keys)
        clearAds()
        for (i in insertedMap.keys) {
            (items as MutableList<Any>).add(i, insertedMap[i]!!)
        }
        insertAds()
        notifyDataSetChanged()
    }

    /**
     * Works like showFacebookAd, but with the AdMob ad object.
     */
    internal fun showAdmobAd(adHolder: AdViewHolder): Boolean {
        Logger.debugWithTag("AdAdapter", "showAdmob")
        try {
            adHolder.bindAdmobAd(adMap[adHolder.getAdapterPosition()]?.admobNativeAd)
            return true
        } catch (e: Exception) {
            Logger.logException(e)
            return false
        }

    }

    /**
     * Null or empty data leaves only the single trailing ad placeholder.
     */
    override fun onItemsLoaded(datas: List<T>?) {
        Logger.debugWithTag("AdAdapter", "resetData")
        clearAds()
        items.clear()
        if (datas != null && !datas.isEmpty()) items.addAll(datas)
        insertAds()
        notifyDataSetChanged()
    }

    /**
     * Each key is replaced in place in the ad-free list, so the size is unchanged and a range
     * change covering every row is enough.
     */
    override fun onItemsChanged(changedMap: SimpleArrayMap<Int, T>) {
        Logger.debugWithTag("AdAdapter", "changed : $changedMap")
        clearAds()
        val N = changedMap.size()
        for (i in 0 until N) {
            val index = changedMap.keyAt(i)
            items.removeAt(index)
            (items as MutableList<Any>).add(index, changedMap[index]!!)
        }
        insertAds()
        notifyItemRangeChanged(0, itemCount)
    }

    // ad slots are placeholder models whose identifying fields are unset
    private fun isAdItem(item: T): Boolean {
        // A NetworkConfig counts as an ad when its title is null; any other model type never
        // counts as one.
        if (item is VideoMetadata) {
            return item._fullPath == null && item._displayDirName == null
        } else if (item is NetworkConfig) {
            return item._title == null
        }
        return false
    }

    private fun isVideoModelClass(c: Class<T>): Boolean {
        // True when modelClass is VideoMetadata or a supertype of it, such as RealmModel, in which
        // case the video branch wins over the network one.
        return c.isAssignableFrom(VideoMetadata::class.java)
    }

    private fun isNetworkModelClass(c: Class<T>): Boolean {
        return c.isAssignableFrom(NetworkConfig::class.java)
    }

    /**
     * Positions include ad rows.
     */
    protected fun getItemAt(position: Int): T {
        return items[position]
    }

    protected fun indexOfItem(item: T): Int {
        return items.indexOf(item)
    }

    companion object {
        /**
         * Shared by every adapter instance and recomputed by each constructor; it is -1 only
         * before the first one.
         */
        private var adInterval = -1
    }
}
