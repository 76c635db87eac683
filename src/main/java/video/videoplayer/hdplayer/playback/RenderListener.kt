/*
 * Reacts to the first rendered frame and to video size changes for the hardware engine. On the
 * first frame it records stream formats as crash-report keys and fills in durations when the
 * controller has none. It then starts the 500 ms progress ticker once and ends any pending seek
 * state. Size changes go to the controller with a flag for whether the reported orientation
 * disagrees with the retriever's rotation. Durations reach the controller in microseconds, taken
 * from the player when known and otherwise from the retriever's value.
 */
package video.videoplayer.hdplayer.playback

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.video.VideoListener
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import video.videoplayer.hdplayer.contract.DecoderType
import video.videoplayer.hdplayer.logging.Logger
import video.videoplayer.hdplayer.logging.PlaybackStats
import video.videoplayer.hdplayer.manager.PlaybackController

internal class RenderListener(internal val player: SimpleExoPlayer, internal val engine: HwPlayerEngine, private val retrieverDuration: Long?, private val rotation: Int?) : VideoListener {

    override fun onRenderedFirstFrame() {
        Logger.debug("onRenderedFirstFrame")

        // Any absent format or field is stored as null.
        PlaybackStats.apply {
            putStat("decoderType", DecoderType.HW.name)
            putStat("videoCodec", player.videoFormat?.sampleMimeType)
            putStat("audioCodec", player.audioFormat?.sampleMimeType)
            putStat("channelCount", player.audioFormat?.channelCount?.toString())
            putStat("frameRate", player.videoFormat?.frameRate?.toString())
            putStat("sampleRate", player.audioFormat?.sampleRate?.toString())
            putStat("audioBitrate", player.audioFormat?.bitrate?.toString())
            putStat("videoBitrate", player.videoFormat?.bitrate?.toString())
        }

        engine.controller?.apply {
            // A non-positive duration or video duration means no duration is known yet, so one is
            // filled in here.
            if (duration <= 0 || videoDuration <= 0) {

                engine.controller?.view?.onPrepared()

                // fall back to the retriever's duration while the player reports none (unset is -9223372036854775807)
                val duration = engine.player?.duration
                if (duration != null && duration != C.TIME_UNSET) {
                    // Converts player milliseconds to microseconds, e.g. 90_000 becomes
                    // 90_000_000; both durations get the same value.
                    engine.controller?.setDuration(duration * 1000)
                    engine.controller?.setVideoDuration(duration * 1000)
                } else {
                    // With no retriever value either, both durations become 0, so this block runs
                    // again on the next first frame.
                    engine.controller?.setDuration(retrieverDuration?.times(1000) ?: 0L)
                    engine.controller?.setVideoDuration(retrieverDuration?.times(1000) ?: 0L)
                }

                Logger.debug("onRenderedFirstFrame : audioDuration ${engine.controller?.duration} / videoDurationUs ${engine.controller?.videoDuration} / retrieverDuration $retrieverDuration")
            }

            // Only one ticker exists per engine; later first-frame callbacks reuse it.
            if (engine.subscription == null) {
                // Observed on the main thread; ProgressTicker unsubscribes itself once the state
                // is COMPLETE or the controller is gone.
                engine.subscription = Observable.interval(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ProgressTicker(this@RenderListener), ErrorLogger())
            }

            // A first frame after a seek ends it just as onSeekProcessed does, picking PLAY or
            // PAUSE from playWhenReady.
            if (engine.controller?.state == PlaybackController.PlaybackState.SEEKING || engine.controller?.state == PlaybackController.PlaybackState.SEEKING_PAUSE) {
                if (player.playWhenReady) {
                    engine.controller?.state = PlaybackController.PlaybackState.PLAY
                } else {
                    engine.controller?.state = PlaybackController.PlaybackState.PAUSE
                }
            }
        }
    }

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        Logger.debug("onVideoSizeChanged : $width / $height / $unappliedRotationDegrees / $pixelWidthHeightRatio / $rotation}")

        // set when the reported orientation disagrees with the retriever's rotation
        val isRotated = when (unappliedRotationDegrees) {
            // E.g. 90 degrees at 1920x1080 with a retriever rotation of 0 gives true; a null
            // rotation matches none of the listed angles, so it also counts as disagreeing, and
            // any other degree value gives false.
            90, 270 -> height < width && rotation != 90 && rotation != 270
            0, 180 -> height > width && rotation != 0 && rotation != 180
            else -> false
        }

        // Width, height and degrees pass through unchanged; only the flag is computed here.
        engine.controller?.setVideoSize(width, height, unappliedRotationDegrees, isRotated)
    }
}
