package video.videoplayer.hdplayer.decoder;

import java.util.concurrent.atomic.AtomicBoolean;

import video.videoplayer.hdplayer.logging.Logger;

/**
 * The worker thread a decoder owns. It waits on the decoder's own monitor (waitFor), so the
 * controller wakes it with notify; once released it ends and the codec is freed, once.
 */
public abstract class DecoderWorker {
    /**
     * Volatile because release and stop set it from other threads.
     */
    protected volatile boolean released = false;

    private Thread worker;
    /**
     * free can run from both the worker's finally and release, and the guard makes it happen only
     * once.
     */
    private final AtomicBoolean freed = new AtomicBoolean(false);

    /** The worker's loop, which runs until the decoder is released. */
    protected abstract void run() throws Exception;

    /** Frees the codec; runs once, on the worker thread when there is one. */
    protected abstract void freeCodec();

    /** What to do when decoding fails; HwAudioDecoder hands over to FFmpeg. */
    protected void onDecodeError(Throwable t) {
    }

    /** What is freed once at the end: the codec, and whatever a decoder holds beside it. */
    protected void freeResources() {
        freeCodec();
    }

    public void start() {
        worker = new Thread(this::work, getClass().getSimpleName());
        worker.start();
    }

    /** Ends the worker and waits a moment for it to free the codec. */
    public void stop() {
        release();
        Thread t = worker;
        // No self-join, and the join is bounded to 1 s, so stop cannot hang.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(1000L);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Marks the decoder released; the worker frees the codec when it wakes and ends. */
    public void release() {
        released = true;
        synchronized (this) {
            notifyAll();
        }
        // With no worker thread ever started, the codec is freed here on the caller's thread.
        if (worker == null) {
            free();
        }
    }

    protected void waitFor(long ms) {
        synchronized (this) {
            // Checked under the monitor release notifies on, so a release cannot slip in before
            // the wait and be missed.
            if (released) {
                return;
            }
            try {
                // At least 1 ms, because wait(0) would block until a notify.
                wait(Math.max(1L, ms));
            } catch (InterruptedException e) {
                // An interrupt ends the worker like a release.
                released = true;
            }
        }
    }

    private void work() {
        try {
            run();
        } catch (Throwable t) {
            Logger.logException(t);
            onDecodeError(t);
        } finally {
            free();
        }
    }

    private void free() {
        if (freed.compareAndSet(false, true)) {
            freeResources();
        }
    }
}
