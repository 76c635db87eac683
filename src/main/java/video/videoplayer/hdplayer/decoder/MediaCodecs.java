package video.videoplayer.hdplayer.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;

import java.nio.ByteBuffer;

import video.videoplayer.hdplayer.logging.Logger;

/** What HwAudioDecoder and HwVideoDecoder do alike with their MediaExtractor and MediaCodec. */
final class MediaCodecs {
    static final long TIMEOUT_US = 10_000L;

    private MediaCodecs() {
    }

    /**
     * Queues the extractor's next sample into the codec, or the end of stream after the last one;
     * true once the end of stream has gone in.
     */
    static boolean feedInput(MediaCodec codec, MediaExtractor extractor) {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return false;
        }
        ByteBuffer buffer = codec.getInputBuffer(index);
        int size = buffer != null ? extractor.readSampleData(buffer, 0) : -1;
        if (size < 0) {
            codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return true;
        }
        codec.queueInputBuffer(index, 0, size, Math.max(0L, extractor.getSampleTime()), 0);
        // After the last sample, the next read fails and the end of stream goes in.
        extractor.advance();
        return false;
    }

    /** Stops and frees the codec and the extractor; either may be null. */
    static void release(MediaCodec codec, MediaExtractor extractor) {
        if (codec != null) {
            try {
                codec.stop();
            } catch (RuntimeException e) {
                Logger.logException(e);
            }
            codec.release();
        }
        if (extractor != null) {
            extractor.release();
        }
    }
}
