package video.videoplayer.hdplayer.activity

/**
 * Shows the activity's native ad again when invoked.
 */
internal class AdReloadAction(private val activity: BaseAdActivity) : () -> Unit {
    override fun invoke() {
        reloadAds()
    }

    /**
     * Rebuilds the ad views through onAdReady from the current ad.
     */
    fun reloadAds() {
        activity.onAdReady()
    }
}
