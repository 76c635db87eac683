package video.videoplayer.hdplayer.playback

import rx.functions.Action1
import video.videoplayer.hdplayer.manager.PlaybackController

/**
 * Runs on each interval tick and keeps the media's position current, scaling the player
 * position by 1000.
 */
internal class ProgressTicker(internal val owner: RenderListener) : Action1<Long> {
    override fun call(e: Long?) {
        val isComplete = owner.engine.controller?.state == PlaybackController.PlaybackState.COMPLETE

        owner.engine.controller?.apply {
            setPosition(if (isComplete) duration else owner.engine.player?.let { it.currentPosition * 1000 } ?: 0L)
        }

        // Stops the ticker once playback completes or the media is released, so it does not keep
        // firing.
        if (owner.engine.controller == null || isComplete) {
            owner.engine.subscription?.unsubscribe()
            owner.engine.subscription = null
        }
    }
}
