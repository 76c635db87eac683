package app.stream.source;

import android.content.Context;
import android.os.Bundle;

import java.io.InputStream;

/**
 * Base class of Source.<br/>
 * All sources must extend this.
 */
public abstract class Source {
    protected String url;
    /**
     * Byte offset used by openStream; only changed through seekTo when the source is seekable.
     */
    protected long position;
    protected Context context;
    protected boolean succeeded;
    private SourceListener listener = null;

    public Source(Context _context) {
        context = _context;
        url = null;
        position = 0;
        succeeded = false;
    }

    /**
     * Sets source url.
     */
    public void setUrl(String value) {
        url = value;
    }

    /**
     * Gets the content type of the source
     */
    public abstract String getMimeType();

    /**
     * Starts source
     */
    public abstract void start();

    /**
     * Check if source is seekable.
     * @return true if source can seek and false otherwise.
     */
    public abstract boolean isSeekable();

    /**
     * opens the source stream
     * @return stream object
     */
    public abstract InputStream openStream();

    /**
     * object to receive sources events.
     */
    public interface SourceListener {
        void onSuccess(String url, Bundle headers);
        void onFailure(String message);
    }

    /**
     * Seek to the specified position.
     *
     * @param pos the position to seek to.
     */
    public void seekTo(long pos) {
        // Non-seekable sources ignore the call and keep their position.
        if (isSeekable()) {
            position = pos;
        }
    }

    /**
     * gets size if source is seekable
     *
     * @return size of source, Default: 0
     */
    public long getSize() {
        return 0L;
    }

    /**
     * Records the outcome before notifying, so the listener sees succeeded already updated.
     */
    protected void notifyResult(boolean success, String message, Bundle headers) {
        succeeded = success;
        SourceListener listener = this.listener;
        if (listener != null) {
            if (success) {
                listener.onSuccess(message, headers);
            } else {
                listener.onFailure(message);
            }
        }
    }
}
