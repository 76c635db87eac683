package video.videoplayer.hdplayer.playback

import com.google.android.exoplayer2.K
import com.google.android.exoplayer2.V
import video.videoplayer.hdplayer.logging.Logger
import video.videoplayer.hdplayer.manager.PlaybackController

internal class PlayerEventListener(internal val player: V, internal val controller: PlayerController, private val retrieverDuration: Long?, private val rotation: Int?) : K.b_2 {

    override fun a(error: com.google.android.exoplayer2.s?) {
        Logger.logException(error)

        controller.media?.apply {
            // On a player error the mute flag is cleared.
            isMuted = false
            if (isRendering) {
            }
        }
    }

    override fun a(playing: Boolean, playbackState: Int) {
        when (playbackState) {
            // Playback states 1 to 4 are idle, buffering, ready and ended, as the log messages
            // show; idle is treated as paused.
            1 -> {
                Logger.debug("Exo onPlayerStateChanged : STATE_IDLE")
                controller.media?.state = PlaybackController.PlaybackState.PAUSE
            }
            2 -> Logger.debug("Exo onPlayerStateChanged : STATE_BUFFERING")
            3 -> {
                Logger.debug("Exo onPlayerStateChanged : STATE_READY")
                // Ready maps to play or pause from the playing flag, which also ends any seeking
                // state.
                controller.media?.state = if (playing) PlaybackController.PlaybackState.PLAY else PlaybackController.PlaybackState.PAUSE
            }
            4 -> {
                Logger.debug("Exo onPlayerStateChanged : STATE_ENDED")
                controller.media?.state = PlaybackController.PlaybackState.COMPLETE
            }
        }
    }

    /**
     * Resyncs the state with the player's playing flag.
     */
    override fun b() {
        controller.media?.apply {
            if (player.m()) {
                state = PlaybackController.PlaybackState.PLAY
            } else {
                state = PlaybackController.PlaybackState.PAUSE
            }
        }
    }
}
