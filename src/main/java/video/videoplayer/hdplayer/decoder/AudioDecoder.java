package video.videoplayer.hdplayer.decoder;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.PlaybackParams;
import android.os.Build;

import video.videoplayer.hdplayer.contract.PlayerController;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.manager.PlaybackController.PlaybackState;

/**
 * Audio side of a decoder pair, and the player's clock. While the player plays, the position runs
 * on the controller's clock (marked with resetClock(), read with getClockElapsed()) at the playback
 * speed and is reported with setPosition; the decoded sound is written to an AudioTrack a little
 * ahead of that position. The duration is reported with setDuration. The worker waits on this
 * object's monitor while the player is not playing, so the controller wakes it with notify.
 */
public abstract class AudioDecoder extends DecoderWorker {
    /** How far ahead of the clock sound is written (about what the AudioTrack holds). */
    private static final long LEAD_US = 250_000L;
    /** Position reports are at most this often. */
    private static final long REPORT_MS = 40L;

    /** One chunk of 16-bit interleaved PCM with its time in microseconds. */
    protected static final class Chunk {
        /**
         * Interleaved samples across all channels, so a stereo frame takes two entries.
         */
        final short[] pcm;
        /**
         * Count of valid shorts in pcm, not frames.
         */
        final int length;
        /**
         * Not final because nextChunk moves a chunk whose time is missing or runs backwards.
         */
        long startUs;

        Chunk(short[] pcm, int length, long startUs) {
            this.pcm = pcm;
            this.length = length;
            this.startUs = startUs;
        }
    }

    protected final PlayerController controller;
    /**
     * Volatile because isFlushing is read from other threads while the worker changes it.
     */
    protected volatile boolean flushing = false;
    protected boolean containsAudio = false;
    protected int sampleRate = 0;
    protected int channelCount = 0;
    protected long durationUs = 0L;

    private AudioTrack audioTrack;
    /**
     * -1 means no change is waiting; setTrack writes it from other threads.
     */
    private volatile int pendingTrack = -1;

    private boolean playing = false;
    private long anchorUs = 0L;
    private float speed = 1f;
    private long writtenEndUs = 0L;
    private long skipBeforeUs = -1L;
    private long lastReportMs = 0L;
    private long lastReportUs = -1L;
    private boolean durationSet = false;
    private Chunk chunk;

    protected AudioDecoder(PlayerController controller) {
        this.controller = controller;
    }

    /** Opens the audio of the media. False when there is none or it cannot be decoded. */
    public abstract boolean init();

    /** Next decoded chunk, or null when none is ready (see isEndOfStream). */
    protected abstract Chunk readChunk() throws Exception;

    /** Moves the decoder near the target (microseconds) and drops what it holds. */
    protected abstract void seekCodec(long targetUs) throws Exception;

    /** Changes to the index-th audio track of the media. */
    protected abstract void selectTrack(int index) throws Exception;

    protected abstract boolean isEndOfStream();

    /** True when the media has an audio track, even one that cannot be decoded. */
    public boolean hasAudio() {
        return containsAudio;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    /** True while the decoder drops what it holds for a seek or a track change. */
    public boolean isFlushing() {
        return flushing;
    }

    public void setTrack(int index) {
        // Written before the notify so the woken worker sees it on its next loop.
        pendingTrack = index;
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    protected void freeResources() {
        releaseTrack();
        freeCodec();
    }

    /** Makes (or remakes, after a format change) the AudioTrack for the current format. */
    protected void openTrack() {
        releaseTrack();
        if (sampleRate <= 0 || channelCount <= 0) {
            return;
        }
        int channelMask = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        // Buffer holds about LEAD_US of sound, for example 44100 Hz stereo: 44100 * 2 * 2 * 0.25 s
        // = 44100 bytes. The 2L keeps the product in long arithmetic.
        int size = Math.max(minSize, (int) (sampleRate * channelCount * 2L * LEAD_US / 1_000_000L));
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioTrack = new AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                .build())
                        .setAudioFormat(new AudioFormat.Builder()
                                .setSampleRate(sampleRate)
                                .setChannelMask(channelMask)
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .build())
                        .setBufferSizeInBytes(size)
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .build();
            } else {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask,
                        AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            }
            // On failure audioTrack stays null: writes are skipped but the clock still runs.
            if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                releaseTrack();
            } else {
                applySpeed();
                // A track remade during playback must start again, or the sound stops.
                if (playing) {
                    audioTrack.play();
                }
            }
        } catch (RuntimeException e) {
            Logger.logException(e);
            releaseTrack();
        }
    }

    private void releaseTrack() {
        if (audioTrack != null) {
            try {
                audioTrack.release();
            } catch (RuntimeException e) {
                Logger.logException(e);
            }
            audioTrack = null;
        }
    }

    private void applySpeed() {
        // Below API 23 the sound keeps normal speed and only the clock follows the speed.
        if (audioTrack != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                audioTrack.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            } catch (RuntimeException e) {
                Logger.logException(e);
            }
        }
    }

    /** Duration: the audio's own, else the video's, else the one the library stored. */
    private long duration() {
        if (durationUs > 0) {
            return durationUs;
        }
        long video = controller.getVideoDuration();
        if (video > 0) {
            return video;
        }
        // The stored duration is in milliseconds, hence the factor of 1000.
        return controller.getMetadata() != null ? controller.getMetadata().realmGet$_duration() * 1000L : 0L;
    }

    @Override
    protected void run() throws Exception {
        while (!released) {
            PlaybackState state = controller.getState();
            if (!durationSet && duration() > 0) {
                // Progress is measured against this duration, so it goes before any position.
                controller.setDuration(duration());
                durationSet = true;
            }
            // A seek is handled before a track change and before anything else in the loop.
            if (state == PlaybackState.SEEK_WAIT) {
                sync();
                continue;
            }
            if (pendingTrack >= 0) {
                changeTrack();
                continue;
            }
            if (state != PlaybackState.PLAY) {
                if (playing) {
                    // The last position is reported at once, without the throttle, so a paused
                    // screen shows where playback stopped.
                    report(position(), true);
                    playing = false;
                    if (audioTrack != null) {
                        audioTrack.pause();
                    }
                }
                // Long waits only in settled states; other states are polled every 5 ms. A notify
                // ends either wait early.
                waitFor(state == PlaybackState.PAUSE || state == PlaybackState.COMPLETE ? 100L : 5L);
                continue;
            }
            if (!playing) {
                playing = true;
                // The clock starts from the controller's position, so time spent paused is not
                // counted.
                anchorUs = controller.getPosition();
                controller.resetClock();
                if (audioTrack != null) {
                    audioTrack.play();
                }
            }
            playStep();
        }
    }

    private long position() {
        // Example: anchor 10 s, 2 s elapsed at speed 1.5 gives 13 s. The result is clamped to the
        // duration when one is known.
        long pos = anchorUs + (long) (controller.getClockElapsed() * speed);
        long duration = duration();
        return duration > 0 && pos > duration ? duration : pos;
    }

    private void report(long pos, boolean now) {
        long ms = System.currentTimeMillis();
        // Nothing is reported before the duration, an unchanged position never is, and routine
        // reports come at most every REPORT_MS.
        if (!durationSet || pos == lastReportUs || (!now && ms - lastReportMs < REPORT_MS)) {
            return;
        }
        lastReportMs = ms;
        lastReportUs = pos;
        controller.setPosition(pos);
    }

    private void playStep() throws Exception {
        float wanted = controller.getSpeed();
        if (wanted != speed) {
            // The anchor is fixed at the old speed before switching, so the position does not
            // jump.
            anchorUs = position();
            controller.resetClock();
            speed = wanted;
            applySpeed();
        }
        if (chunk == null && containsAudio) {
            chunk = nextChunk();
        }
        long pos = position();
        // Example: sound written up to 5.0 s and clock at 5.3 s, past 5.25 s, so the clock is
        // pulled back to 5.0 s.
        if (chunk == null && containsAudio && !isEndOfStream() && writtenEndUs > 0 && pos > writtenEndUs + LEAD_US) {
            // Nothing decoded in time (a slow network stream): the clock waits for the sound.
            anchorUs = writtenEndUs;
            controller.resetClock();
            pos = writtenEndUs;
        }
        report(pos, false);
        // Only chunks that start within LEAD_US of the clock are written, which keeps the
        // AudioTrack about LEAD_US ahead.
        if (chunk != null && chunk.startUs <= pos + LEAD_US) {
            if (audioTrack != null) {
                audioTrack.write(chunk.pcm, 0, chunk.length);
            }
            writtenEndUs = endOf(chunk);
            chunk = null;
            // Returns without waiting so the next chunk is read at once.
            return;
        }
        waitFor(10L);
    }

    /** Reads a chunk and gives it a time that follows the previous one when the codec has none. */
    private Chunk nextChunk() throws Exception {
        while (!released) {
            Chunk c = readChunk();
            if (c == null) {
                return null;
            }
            // A time more than 50 ms before the written end, or a negative one, is replaced with
            // the written end. Small overlaps keep their own time.
            if (c.startUs < writtenEndUs - 50_000L || c.startUs < 0) {
                c.startUs = writtenEndUs;
            }
            // After a seek, chunks that end at or before the target are dropped but still move
            // writtenEndUs forward.
            if (skipBeforeUs >= 0 && endOf(c) <= skipBeforeUs) {
                writtenEndUs = endOf(c);
                continue;
            }
            skipBeforeUs = -1L;
            return c;
        }
        return null;
    }

    private long endOf(Chunk c) {
        if (sampleRate <= 0 || channelCount <= 0) {
            return c.startUs;
        }
        // Frames times microseconds over rate. Example: 4096 shorts, stereo, 48000 Hz gives 2048
        // frames, which is 42666 µs.
        return c.startUs + c.length / channelCount * 1_000_000L / sampleRate;
    }

    /** Takes over a seek from the video decoder: moves to the target and starts the clock there. */
    private void sync() throws Exception {
        // Stays true for the whole seek; the finally clears it even when the codec throws.
        flushing = true;
        try {
            controller.setState(PlaybackState.SYNC);
            long target = controller.getSeekTarget();
            if (audioTrack != null) {
                audioTrack.pause();
                // Pause and flush drop sound written for the old position.
                audioTrack.flush();
            }
            playing = false;
            chunk = null;
            if (containsAudio) {
                seekCodec(target);
            }
            writtenEndUs = target;
            // The codec may land before the target, so decoded sound up to it is skipped.
            skipBeforeUs = target;
            anchorUs = target;
            // Cleared so the target is reported even when it equals the last reported position.
            lastReportUs = -1L;
            report(target, true);
            // Goes last, after the decoder and the clock are at the target.
            controller.setSyncedPosition(target);
        } finally {
            flushing = false;
        }
    }

    private void changeTrack() throws Exception {
        // Read and cleared first, so a setTrack made during the change is handled on the next
        // loop.
        int index = pendingTrack;
        pendingTrack = -1;
        if (!containsAudio) {
            return;
        }
        flushing = true;
        try {
            // While paused the clock does not run, so the controller's position is used.
            long pos = playing ? position() : controller.getPosition();
            int oldRate = sampleRate;
            int oldChannels = channelCount;
            if (audioTrack != null) {
                audioTrack.pause();
                audioTrack.flush();
            }
            chunk = null;
            selectTrack(index);
            seekCodec(pos);
            // The AudioTrack is remade only when the new track's format differs or none exists.
            if (oldRate != sampleRate || oldChannels != channelCount || audioTrack == null) {
                openTrack();
            } else if (playing) {
                audioTrack.play();
            }
            writtenEndUs = pos;
            skipBeforeUs = pos;
            // When paused the clock is not restarted; the run loop anchors it on the next play.
            if (playing) {
                anchorUs = pos;
                controller.resetClock();
            }
        } finally {
            flushing = false;
        }
    }
}
