package video.videoplayer.hdplayer.decoder;

import android.view.SurfaceView;

import tv.renlera.medialibrary.FFSurfaceView;
import tv.renlera.medialibrary.FFVideoCodec;

import video.videoplayer.hdplayer.contract.PlayerController;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.logging.PlaybackStats;

/**
 * Video through the FFmpeg library, drawn by the FFSurfaceView the codec is given.
 */
public class FfVideoDecoder extends VideoDecoder {
    private FFVideoCodec codec;

    public FfVideoDecoder(PlayerController controller) {
        super(controller);
    }

    @Override
    public boolean init(SurfaceView surfaceView) {
        try {
            // A view that is not an FFSurfaceView throws a ClassCastException, which is caught
            // below and returns false.
            codec = new FFVideoCodec(MediaPath.of(controller), (FFSurfaceView) surfaceView);
            if (codec.getPtr() == 0 || !codec.isContainVideoTrack() || !codec.isAvailableVideoCodec()) {
                freeCodec();
                return false;
            }
            Logger.debug("FfVideoDecoder " + codec);
            PlaybackStats.putStat("videoCodec", codec.getVideoCodecLongName());
            PlaybackStats.putStat("container", codec.getInputFormatLongName());
            PlaybackStats.putStat("frameSize", (int) codec.getFrameWidth() + "x" + (int) codec.getFrameHeight());
            // The audio side falls back to this duration when the audio has none.
            controller.setVideoDuration(codec.getDurationUs());
            controller.setFrameRate(codec.getFrameRate());
            controller.setVideoSize((int) codec.getFrameWidth(), (int) codec.getFrameHeight(), 0, false);
            return true;
        } catch (RuntimeException e) {
            Logger.logException(e);
            freeCodec();
            return false;
        }
    }

    @Override
    public void start() {
        // The native codec starts before the worker thread asks it for frames.
        codec.start();
        super.start();
    }

    @Override
    protected long decodeFrame() {
        long ms = codec.dequeueOutputBuffer();
        // A negative result becomes -1, meaning no frame this time; otherwise milliseconds become
        // microseconds.
        return ms < 0 ? -1L : ms * 1000L;
    }

    @Override
    protected void renderFrame(boolean show) {
        codec.renderOutputBuffer(show, renderMode);
    }

    @Override
    protected void seekCodec(long targetUs) {
        // Whole seconds only: 12.7 s becomes 12 s.
        codec.seekToTimeSec(targetUs / 1_000_000L);
    }

    @Override
    protected boolean isEndOfStream() {
        return codec.isEOF();
    }

    @Override
    protected void freeCodec() {
        if (codec != null) {
            codec.stop();
            codec.destroy();
            codec = null;
        }
    }
}
