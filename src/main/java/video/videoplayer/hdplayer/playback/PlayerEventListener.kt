/*
 * Maps ExoPlayer callbacks onto the engine's controller state and handles playback errors. Every
 * update goes through engine.controller, so nothing changes after the engine is released.
 */
package video.videoplayer.hdplayer.playback

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import video.videoplayer.hdplayer.logging.Logger
import video.videoplayer.hdplayer.manager.PlaybackController

internal class PlayerEventListener(internal val player: SimpleExoPlayer, internal val engine: HwPlayerEngine, private val retrieverDuration: Long?, private val rotation: Int?) : Player.EventListener {

    override fun onPlayerError(error: com.google.android.exoplayer2.ExoPlaybackException?) {
        Logger.logException(error)

        engine.controller?.apply {
            // On a player error ExoPlayer is not tried again.
            isExoAllowed = false
            if (switchToMediaCodec()) {
            }
        }
    }

    override fun onPlayerStateChanged(playing: Boolean, playbackState: Int) {
        // BUFFERING leaves the state as it is; READY picks PLAY or PAUSE from the playing flag.
        // COMPLETE from ENDED makes the ticker pin the position to the duration and stop.
        when (playbackState) {
            Player.STATE_IDLE -> {
                Logger.debug("Exo onPlayerStateChanged : STATE_IDLE")
                engine.controller?.state = PlaybackController.PlaybackState.PAUSE
            }
            Player.STATE_BUFFERING -> Logger.debug("Exo onPlayerStateChanged : STATE_BUFFERING")
            Player.STATE_READY -> {
                Logger.debug("Exo onPlayerStateChanged : STATE_READY")
                engine.controller?.state = if (playing) PlaybackController.PlaybackState.PLAY else PlaybackController.PlaybackState.PAUSE
            }
            Player.STATE_ENDED -> {
                Logger.debug("Exo onPlayerStateChanged : STATE_ENDED")
                engine.controller?.state = PlaybackController.PlaybackState.COMPLETE
            }
        }
    }

    /**
     * Ends a seek started by HwPlayerEngine.seekTo, restoring PLAY or PAUSE from playWhenReady.
     */
    override fun onSeekProcessed() {
        engine.controller?.apply {
            if (player.playWhenReady) {
                state = PlaybackController.PlaybackState.PLAY
            } else {
                state = PlaybackController.PlaybackState.PAUSE
            }
        }
    }
}
