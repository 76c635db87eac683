/*
 * Wraps a single ExoPlayer that plays a local file and drives a controller's playback state. The
 * constructor builds the player, reads duration and rotation with MediaMetadataRetriever, and
 * passes them as fallbacks to the video and event listeners; prepare then attaches a surface and
 * the file source. Positions passed in and out are in microseconds, while the player works in
 * milliseconds. The listeners and the progress ticker reach the controller through this engine, so
 * clearing it in release turns their controller updates into no-ops.
 */
package video.videoplayer.hdplayer.playback

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.Surface
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.upstream.FileDataSourceFactory
import rx.Subscription
import java.io.File
import video.videoplayer.hdplayer.MyApplication
import video.videoplayer.hdplayer.logging.Logger
import video.videoplayer.hdplayer.manager.PlaybackController

/**
 * Owns one player for one media item; after release both player and controller are null and calls
 * become no-ops.
 */
class HwPlayerEngine(controller: VideoPlayerController?) {
    var controller: VideoPlayerController? = controller
        private set
    var player: SimpleExoPlayer?
        private set
    var subscription: Subscription? = null

    fun release() {
        Logger.debug("release")

        // Stops the progress ticker before the player is released.
        subscription?.unsubscribe()
        player?.apply {
            stop()
            clearVideoSurface()
            release()
        }
        player = null
        this.controller = null
    }

    fun pause() {
        player?.setPlayWhenReady(false)
    }

    fun play() {
        player?.setPlayWhenReady(true)
    }

    init {
        player = ExoPlayerFactory.newSimpleInstance(MyApplication.getInstance())
        // Any read failure, including a non-numeric value in toLong or toInt, is caught here; a
        // duration parsed before the failure is kept.
        val retriever = MediaMetadataRetriever()
        var durationFallback: Long? = null
        var rotationFallback: Int? = null
        try {
            // Fails with an exception if controller is null; it is caught and logged, and both
            // fallbacks stay null.
            retriever.setDataSource(this.controller!!.metadata.`realmGet$_fullPath`())
            // The retriever gives milliseconds; RenderListener multiplies this value by 1000 when
            // the player reports no duration.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.let {
                durationFallback = it.toLong()
            }
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.let {
                rotationFallback = it.toInt()
            }
        } catch (e: Exception) {
            Logger.logException(e)
        } finally {
            retriever.release()
        }
        // Both listeners get the same fallback values and hold this engine, so they see release
        // through its nulled fields.
        player?.apply {
            setSeekParameters(SeekParameters.CLOSEST_SYNC)
            addAudioListener(AudioSessionListener())
            addVideoListener(RenderListener(this, this@HwPlayerEngine, durationFallback, rotationFallback))
            addListener(PlayerEventListener(this, this@HwPlayerEngine, durationFallback, rotationFallback))
        }
    }

    fun prepare(surface: Surface) {
        // Does nothing once released, since player is then null; otherwise the controller must
        // hold metadata with a file path.
        player?.run {
            val metadata = this@HwPlayerEngine.controller?.metadata
            Logger.debug("prepare $metadata")

            val source = ExtractorMediaSource.Factory(FileDataSourceFactory()).createMediaSource(Uri.fromFile(File(metadata!!.`realmGet$_fullPath`())))
            // Play-when-ready and the surface are set before prepare, so playback starts as soon
            // as the source is ready and the first frame goes to this surface.
            setPlayWhenReady(true)
            setVideoSurface(surface)
            prepare(source)
        }
    }

    fun seekTo(seekTo: Long) {
        val c = controller
        // Seeks are accepted only in PLAY or PAUSE; in SEEKING, COMPLETE or any other state the
        // call is ignored.
        if (c?.state == PlaybackController.PlaybackState.PLAY || c?.state == PlaybackController.PlaybackState.PAUSE) {
            Logger.debug("seekTo : $seekTo")
            // Converts microseconds to milliseconds, e.g. 12_500_000 becomes 12_500;
            // onSeekProcessed or the next first frame turns the SEEKING state set below back into
            // PLAY or PAUSE.
            player?.seekTo(seekTo / 1000)
            if (player?.playWhenReady == true)
                c.state = PlaybackController.PlaybackState.SEEKING
            else
                c.state = PlaybackController.PlaybackState.SEEKING_PAUSE
        }
    }

    fun setPlaybackSpeed(speed: Float) {
        player?.setPlaybackParameters(PlaybackParameters(speed))
    }
}
