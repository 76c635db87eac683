package video.videoplayer.hdplayer.decoder;

import tv.renlera.medialibrary.FFAudioCodec;

import video.videoplayer.hdplayer.contract.PlayerController;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.logging.PlaybackStats;

/**
 * Audio through the FFmpeg library: 16-bit PCM at the stream's rate, mono or stereo.
 */
public class FfAudioDecoder extends AudioDecoder {
    private FFAudioCodec codec;

    public FfAudioDecoder(PlayerController controller) {
        super(controller);
    }

    @Override
    public boolean init() {
        try {
            codec = new FFAudioCodec(MediaPath.of(controller));
            // A zero pointer means the native open failed.
            if (codec.getPtr() == 0) {
                freeCodec();
                return false;
            }
            containsAudio = codec.isContainAudioTrack();
            // containsAudio is set before this return, so hasAudio still reports a track that
            // cannot be decoded.
            if (!containsAudio || !codec.isAvailableAudioCodec()) {
                freeCodec();
                return false;
            }
            Logger.debug("FfAudioDecoder " + codec);
            sampleRate = codec.getSampleRate();
            channelCount = codec.getChannelCount();
            durationUs = codec.getDurationUs();
            PlaybackStats.putStat("audioCodec", codec.getAudioCodecLongName());
            PlaybackStats.putStat("sampleRate", String.valueOf(sampleRate));
            PlaybackStats.putStat("channelCount", String.valueOf(channelCount));
            PlaybackStats.putStat("duration", String.valueOf(durationUs));
            // The number of audio tracks, for the track choice.
            controller.setAudioTrackCount(codec.getAudioStreamIndexCount());
            openTrack();
            return true;
        } catch (RuntimeException e) {
            Logger.logException(e);
            freeCodec();
            return false;
        }
    }

    @Override
    public void start() {
        // The native codec is started before the worker thread begins reading from it.
        codec.start();
        super.start();
    }

    @Override
    protected Chunk readChunk() {
        short[] pcm = codec.dequeueAudioBuffer();
        if (pcm == null) {
            return null;
        }
        // The frame time is in milliseconds; the chunk uses microseconds.
        return new Chunk(pcm, pcm.length, codec.getAudioFramePtsMs() * 1000L);
    }

    @Override
    protected void seekCodec(long targetUs) {
        // Seeks go to whole seconds, for example 12.7 s becomes 12 s. AudioDecoder drops the sound
        // before the exact target.
        codec.seekToTimeSec(targetUs / 1_000_000L);
    }

    @Override
    protected void selectTrack(int index) {
        codec.changeAudioStreamIndex(index);
        // Read again so changeTrack sees a format change and remakes the AudioTrack.
        sampleRate = codec.getSampleRate();
        channelCount = codec.getChannelCount();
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
