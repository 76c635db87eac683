package video.videoplayer.hdplayer.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceView;

import video.videoplayer.hdplayer.contract.PlayerController;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.logging.PlaybackStats;
import video.videoplayer.hdplayer.view.widget.VideoTextureView;

/**
 * Video through Android's MediaCodec, read with MediaExtractor and decoded straight onto the
 * surface: the SurfaceView's own, or one made on a VideoTextureView's texture (which can mirror).
 */
public class HwVideoDecoder extends VideoDecoder {
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private MediaExtractor extractor;
    private MediaCodec codec;
    private Surface surface;
    private boolean ownSurface = false;
    private boolean inputDone = false;
    private boolean outputDone = false;
    private int outputIndex = -1;
    private int rotation = 0;

    public HwVideoDecoder(PlayerController controller) {
        super(controller);
    }

    @Override
    public boolean init(SurfaceView surfaceView) {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(MediaPath.of(controller));
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount() && track < 0; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    track = i;
                }
            }
            if (track < 0) {
                freeCodec();
                return false;
            }
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (surfaceView instanceof VideoTextureView) {
                SurfaceTexture texture = ((VideoTextureView) surfaceView).getSurfaceTexture();
                if (texture != null) {
                    surface = new Surface(texture);
                    ownSurface = true;
                }
            } else if (surfaceView != null) {
                surface = surfaceView.getHolder().getSurface();
            }
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(format, surface, null, 0);
            codec.start();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && format.containsKey(MediaFormat.KEY_ROTATION)) {
                rotation = format.getInteger(MediaFormat.KEY_ROTATION);
            }
            long duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0L;
            int width = format.getInteger(MediaFormat.KEY_WIDTH);
            int height = format.getInteger(MediaFormat.KEY_HEIGHT);
            Logger.debug("HwVideoDecoder " + format);
            PlaybackStats.putStat("videoCodec", mime);
            PlaybackStats.putStat("frameSize", width + "x" + height);
            controller.setVideoDuration(duration);
            controller.setFrameRate(frameRate(format));
            controller.setVideoSize(width, height, rotation, false);
            return true;
        } catch (Exception e) {
            Logger.logException(e);
            freeCodec();
            return false;
        }
    }

    private static double frameRate(MediaFormat format) {
        if (!format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            return 0;
        }
        try {
            return format.getInteger(MediaFormat.KEY_FRAME_RATE);
        } catch (ClassCastException e) {
            return format.getFloat(MediaFormat.KEY_FRAME_RATE);
        }
    }

    @Override
    protected long decodeFrame() {
        for (int tries = 0; tries < 20 && !released && !outputDone; tries++) {
            if (!inputDone) {
                inputDone = MediaCodecs.feedInput(codec, extractor);
            }
            int index = codec.dequeueOutputBuffer(info, MediaCodecs.TIMEOUT_US);
            if (index >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputDone = true;
                    if (info.size <= 0) {
                        codec.releaseOutputBuffer(index, false);
                        return -1L;
                    }
                }
                outputIndex = index;
                return info.presentationTimeUs;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                if (format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT)) {
                    int width = format.getInteger(MediaFormat.KEY_WIDTH);
                    int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    if (format.containsKey("crop-left") && format.containsKey("crop-right")
                            && format.containsKey("crop-top") && format.containsKey("crop-bottom")) {
                        width = format.getInteger("crop-right") - format.getInteger("crop-left") + 1;
                        height = format.getInteger("crop-bottom") - format.getInteger("crop-top") + 1;
                    }
                    controller.setVideoSize(width, height, rotation, false);
                }
            }
        }
        return -1L;
    }

    @Override
    protected void renderFrame(boolean show) {
        if (outputIndex >= 0) {
            codec.releaseOutputBuffer(outputIndex, show && surface != null);
            outputIndex = -1;
        }
    }

    @Override
    protected void seekCodec(long targetUs) {
        renderFrame(false);
        extractor.seekTo(targetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        codec.flush();
        inputDone = false;
        outputDone = false;
    }

    @Override
    protected boolean isEndOfStream() {
        return outputDone;
    }

    @Override
    protected void freeCodec() {
        MediaCodecs.release(codec, extractor);
        codec = null;
        extractor = null;
        if (ownSurface && surface != null) {
            surface.release();
        }
        surface = null;
    }
}
