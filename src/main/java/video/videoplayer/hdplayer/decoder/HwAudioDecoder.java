package video.videoplayer.hdplayer.decoder;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import video.videoplayer.hdplayer.contract.PlayerController;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.logging.PlaybackStats;

/**
 * Audio through Android's MediaCodec, read with MediaExtractor. When the codec fails while
 * playing, the player is asked to go on with the FFmpeg audio decoder.
 */
public class HwAudioDecoder extends AudioDecoder {
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * Extractor indexes of the audio tracks; a track choice is a position in this list.
     */
    private final List<Integer> audioTracks = new ArrayList<>();
    private MediaExtractor extractor;
    private MediaCodec codec;
    private int track = -1;
    private boolean floatOutput = false;
    private boolean inputDone = false;
    private boolean outputDone = false;

    public HwAudioDecoder(PlayerController controller) {
        super(controller);
    }

    @Override
    public boolean init() {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(MediaPath.of(controller));
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    audioTracks.add(i);
                }
            }
            // Set before any codec is opened, so hasAudio is true even when decoding later fails.
            containsAudio = !audioTracks.isEmpty();
            if (!containsAudio) {
                freeCodec();
                return false;
            }
            openCodec(audioTracks.get(0));
            // The number of audio tracks, for the track choice.
            controller.setAudioTrackCount(audioTracks.size());
            openTrack();
            return true;
        } catch (Exception e) {
            Logger.logException(e);
            freeCodec();
            return false;
        }
    }

    private void openCodec(int trackIndex) throws Exception {
        // The previous codec is released before a new one is made.
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (track >= 0) {
            // The previous track is unselected so the extractor feeds only the one this codec
            // decodes.
            extractor.unselectTrack(track);
        }
        track = trackIndex;
        extractor.selectTrack(track);
        MediaFormat format = extractor.getTrackFormat(track);
        String mime = format.getString(MediaFormat.KEY_MIME);
        codec = MediaCodec.createDecoderByType(mime);
        codec.configure(format, null, null, 0);
        codec.start();
        // The end flags belong to the old codec and start over.
        inputDone = false;
        outputDone = false;
        // getInteger throws when the key is missing, and init catches that and returns false.
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        if (format.containsKey(MediaFormat.KEY_DURATION)) {
            durationUs = format.getLong(MediaFormat.KEY_DURATION);
        }
        Logger.debug("HwAudioDecoder " + format);
        PlaybackStats.putStat("audioCodec", mime);
        PlaybackStats.putStat("sampleRate", String.valueOf(sampleRate));
        PlaybackStats.putStat("channelCount", String.valueOf(channelCount));
    }

    @Override
    protected Chunk readChunk() {
        // At most 10 tries, each bounded by TIMEOUT_US, so the worker is not blocked long; null
        // lets playStep wait and try again.
        for (int tries = 0; tries < 10 && !released && !outputDone; tries++) {
            if (!inputDone) {
                inputDone = MediaCodecs.feedInput(codec, extractor);
            }
            int index = codec.dequeueOutputBuffer(info, MediaCodecs.TIMEOUT_US);
            if (index >= 0) {
                // The end-of-stream buffer can still carry sound, so it is converted like any
                // other.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputDone = true;
                }
                Chunk chunk = null;
                ByteBuffer buffer = codec.getOutputBuffer(index);
                if (buffer != null && info.size > 0) {
                    // The slice covers only the valid bytes; native order matches how the codec
                    // writes PCM.
                    buffer.position(info.offset).limit(info.offset + info.size);
                    short[] pcm = toPcm16(buffer.slice().order(ByteOrder.nativeOrder()));
                    chunk = new Chunk(pcm, pcm.length, info.presentationTimeUs);
                }
                // The buffer goes back to the codec only after toPcm16 has copied it.
                codec.releaseOutputBuffer(index, false);
                if (chunk != null) {
                    return chunk;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                int rate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : sampleRate;
                int channels = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : channelCount;
                // Float output is reported only from API 24 and is converted to 16-bit.
                floatOutput = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        && format.containsKey(MediaFormat.KEY_PCM_ENCODING)
                        && format.getInteger(MediaFormat.KEY_PCM_ENCODING) == AudioFormat.ENCODING_PCM_FLOAT;
                // Only a real format change remakes the AudioTrack.
                if (rate != sampleRate || channels != channelCount) {
                    sampleRate = rate;
                    channelCount = channels;
                    openTrack();
                }
            }
        }
        return null;
    }

    private short[] toPcm16(ByteBuffer buffer) {
        if (floatOutput) {
            FloatBuffer floats = buffer.asFloatBuffer();
            short[] pcm = new short[floats.remaining()];
            for (int i = 0; i < pcm.length; i++) {
                // Clamped to [-1, 1] so the scaling cannot overflow; 0.5 becomes 16383.
                float f = Math.max(-1f, Math.min(1f, floats.get(i)));
                pcm[i] = (short) (f * Short.MAX_VALUE);
            }
            return pcm;
        }
        ShortBuffer shorts = buffer.asShortBuffer();
        short[] pcm = new short[shorts.remaining()];
        shorts.get(pcm);
        return pcm;
    }

    @Override
    protected void seekCodec(long targetUs) {
        // The previous sync point lands at or before the target; AudioDecoder skips the sound up
        // to it.
        extractor.seekTo(targetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // Drops buffers decoded for the old position.
        codec.flush();
        inputDone = false;
        outputDone = false;
    }

    @Override
    protected void selectTrack(int index) throws Exception {
        // An index out of range, or one naming the current track, changes nothing.
        if (index >= 0 && index < audioTracks.size() && audioTracks.get(index) != track) {
            openCodec(audioTracks.get(index));
        }
    }

    @Override
    protected boolean isEndOfStream() {
        return outputDone;
    }

    @Override
    protected void onDecodeError(Throwable t) {
        // The player swaps in FfAudioDecoder and seeks to where this one stopped.
        if (!released) {
            controller.switchToFFmpegAudio();
        }
    }

    @Override
    protected void freeCodec() {
        MediaCodecs.release(codec, extractor);
        codec = null;
        extractor = null;
    }
}
