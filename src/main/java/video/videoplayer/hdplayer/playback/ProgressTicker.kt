package video.videoplayer.hdplayer.playback

import rx.functions.Action1
import video.videoplayer.hdplayer.manager.PlaybackController

/**
 * Runs on each interval tick and keeps the media's position current, scaling the player
 * position by 1000.
 */
internal class ProgressTicker(internal val owner: RenderListener) : Action1<Long> {
    override fun call(e: Long?) {
        val isComplete = owner.controller.media?.state == PlaybackController.PlaybackState.COMPLETE

        owner.controller.media?.apply {
            setPosition(if (isComplete) duration else owner.controller.player?.let { it.currentPosition * 1000 } ?: 0L)
        }

        // Stops the ticker once playback completes or the media is released, so it does not keep
        // firing.
        if (owner.controller.media == null || isComplete) {
            owner.controller.subscription?.unsubscribe()
            owner.controller.subscription = null
        }
    }
}
