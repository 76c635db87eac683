package video.videoplayer.hdplayer.decoder;

import android.view.SurfaceView;

import tv.renlera.medialibrary.FFSurfaceView;

import video.videoplayer.hdplayer.contract.PlayerController;
import video.videoplayer.hdplayer.manager.PlaybackController.PlaybackState;

/**
 * Video side of a decoder pair. One worker thread decodes frames and shows each one when the
 * player's clock (the position the audio decoder reports) reaches its time. The worker waits on
 * this object's monitor while the player is not playing, so the controller wakes it with notify.
 *
 * <p>A seek is done here and handed to the audio decoder through the player's state: SEEK while
 * the video seeks and decodes up to the target, SEEK_WAIT once the target frame is shown, then the
 * audio decoder moves to SYNC, aligns itself to the target and marks it done; the state the player
 * had before the seek comes back last.
 */
public abstract class VideoDecoder extends DecoderWorker {
    /** A frame later than this behind the clock is dropped instead of shown. */
    private static final long LATE_US = 120_000L;
    /** Longest wait for the audio decoder to take a seek over. */
    private static final long SYNC_TIMEOUT_MS = 3000L;

    protected final PlayerController controller;
    protected volatile FFSurfaceView.RenderMode renderMode = FFSurfaceView.RenderMode.NORMAL;

    /**
     * -1 means no seek is waiting. seek() writes it from the caller's thread, and only the worker
     * clears it.
     */
    private volatile long pendingSeekUs = -1L;
    private volatile boolean dropFrame = false;
    private volatile boolean busy = false;

    private long clockBase = -1L;
    private long clockBaseAtMs;

    protected VideoDecoder(PlayerController controller) {
        this.controller = controller;
    }

    /**
     * Opens the media for the given surface and reports its duration, size and frame rate. False
     * when this decoder cannot play it, and the player then changes decoder.
     */
    public abstract boolean init(SurfaceView surfaceView);

    /** Decodes the next frame and keeps it; returns its time in microseconds, -1 if none yet. */
    protected abstract long decodeFrame() throws Exception;

    /** Shows the kept frame, or drops it when show is false. */
    protected abstract void renderFrame(boolean show) throws Exception;

    /** Moves the decoder to the key frame at or before the target (microseconds). */
    protected abstract void seekCodec(long targetUs) throws Exception;

    protected abstract boolean isEndOfStream();

    /** Takes a new target (microseconds); the worker seeks when it next looks. */
    public void seek(long us) {
        // Clamped to 0 so that -1 keeps meaning none. A newer target set before the worker looks
        // replaces the older one, which is never done.
        pendingSeekUs = Math.max(0L, us);
    }

    /** Drops the frame held for showing and wakes the worker, so it takes the new target at once. */
    public void interrupt() {
        // Set before the notify, so the woken worker already sees it.
        dropFrame = true;
        synchronized (this) {
            notifyAll();
        }
    }

    /** True while a seek is being done; the controller refuses new seeks then. */
    public boolean isSeeking() {
        return busy;
    }

    public void setRenderMode(FFSurfaceView.RenderMode renderMode) {
        this.renderMode = renderMode;
    }

    @Override
    protected void run() throws Exception {
        // The first frame is shown before onPrepared, so there is a picture while playback has not
        // started.
        long framePts = decodeFrame();
        if (framePts >= 0 && !released) {
            renderFrame(true);
            controller.setVideoPosition(framePts);
            framePts = -1L;
        }
        if (!released) {
            controller.onPrepared();
        }
        while (!released) {
            long target = pendingSeekUs;
            if (target >= 0) {
                pendingSeekUs = -1L;
                dropFrame = false;
                // A frame held from before the seek no longer matches the position.
                framePts = -1L;
                performSeek(target);
                continue;
            }
            if (dropFrame) {
                dropFrame = false;
                if (framePts >= 0) {
                    renderFrame(false);
                    framePts = -1L;
                }
            }
            if (controller.getState() != PlaybackState.PLAY) {
                // The anchor is forgotten so that after a pause the clock starts over from the
                // next report instead of counting the paused time.
                clockBase = -1L;
                waitFor(100L);
                continue;
            }
            if (framePts < 0) {
                framePts = decodeFrame();
                if (framePts < 0) {
                    waitFor(isEndOfStream() ? 100L : 5L);
                    continue;
                }
            }
            long early = framePts - clock();
            // A frame more than 2 ms early sleeps at most 20 ms and looks again, so seeks and
            // pauses are seen soon. At 50000 microseconds early it sleeps 20 ms; at 8000 it sleeps
            // 8 ms.
            if (early > 2000L) {
                waitFor(Math.min(early / 1000L, 20L));
                continue;
            }
            // A frame over 120 ms late is dropped unseen, but the position still moves to it.
            renderFrame(early > -LATE_US);
            controller.setVideoPosition(framePts);
            framePts = -1L;
        }
    }

    /**
     * The audio decoder reports the position every few tens of milliseconds; between two reports
     * it is carried on by the wall clock at the playback speed.
     */
    private long clock() {
        long reported = controller.getPosition();
        long now = System.currentTimeMillis();
        if (reported != clockBase) {
            clockBase = reported;
            clockBaseAtMs = now;
        }
        // 40 ms after a report at speed 1.5 gives 60000 microseconds ahead. The 200 ms cap keeps
        // the video from running on when reports stop.
        long ahead = (long) ((now - clockBaseAtMs) * 1000L * controller.getSpeed());
        return clockBase + Math.min(ahead, 200_000L);
    }

    private void performSeek(long target) throws Exception {
        busy = true;
        try {
            // Read before the state becomes SEEK, which resumeState would map to PLAY.
            PlaybackState resume = resumeState(controller.getState());
            controller.setSyncedPosition(-1L);
            controller.setSeekTarget(target);
            controller.setState(PlaybackState.SEEK);
            seekCodec(target);
            // The codec starts at a key frame; frames before the target are dropped unseen.
            long pts;
            // Stops at the first frame at or past the target, on release, or when a newer target
            // arrives.
            while ((pts = decodeFrame()) >= 0 && pts < target && !released && pendingSeekUs < 0) {
                renderFrame(false);
            }
            // Nothing is shown when the decoder gave no frame.
            if (pts >= 0) {
                renderFrame(true);
                controller.setVideoPosition(pts);
            }
            PlaybackState now = controller.getState();
            if (now != PlaybackState.SEEK) {
                resume = resumeState(now);
            }
            controller.setState(PlaybackState.SEEK_WAIT);
            long deadline = System.currentTimeMillis() + SYNC_TIMEOUT_MS;
            // If the audio decoder has not finished within 3 s, the seek ends anyway.
            while (!released && System.currentTimeMillis() < deadline) {
                PlaybackState state = controller.getState();
                if (state == PlaybackState.SYNC && !controller.isAudioSyncPending()) {
                    break;
                }
                if (state != PlaybackState.SEEK_WAIT && state != PlaybackState.SYNC) {
                    // Play or pause was asked for during the seek: that is the state to end in.
                    resume = resumeState(state);
                    controller.setState(PlaybackState.SEEK_WAIT);
                }
                waitFor(5L);
            }
            controller.setState(resume);
            // The clock re-anchors on the first report after the seek.
            clockBase = -1L;
        } finally {
            busy = false;
        }
    }

    /**
     * A seek from PAUSE, SEEKING_PAUSE or COMPLETE ends paused, and SEEKING is kept. Every other
     * state, SEEK and SYNC included, ends in PLAY.
     */
    private static PlaybackState resumeState(PlaybackState state) {
        switch (state) {
            case PAUSE:
            case SEEKING_PAUSE:
            case COMPLETE:
                return PlaybackState.PAUSE;
            case SEEKING:
                return PlaybackState.SEEKING;
            default:
                return PlaybackState.PLAY;
        }
    }
}
