package tv.renlera.medialibrary;

/**
 * This class for decoding subtitle stream.
 */
public class FFSubtitleCodec extends FFMediaCodec{

    public FFSubtitleCodec(String mediaPath) {
        // Opens the media with both boolean flags off, the same flags the stream-index constructor
        // passes.
        super(mediaPath, false, false);
    }
    public FFSubtitleCodec(String mediaPath, int stream) {
        super(mediaPath, false, false, stream);
        // Switches the native decoder to the requested subtitle stream right after opening, before
        // start() is called.
        nativeChangeSubtitleStreamIndex(this.ptr, stream);
    }

    /**
     *  To start subtitle decoding.
     */
    public void start() {
        nativeStartSubtitleDecoder(ptr);
    }
    /**
     * To stop subtitle decoding.
     */
    public void stop() {
        // The native subtitle decoder is stopped first, then the shared codec state in the base
        // class.
        nativeStopSubtitleDecoder(ptr);
        super.stop();
    }
    /**
     * Get total subtitle stream stack size
     */
    public int getSubtitleStreamIndexCount() {
        return nativeGetSubtitleStreamIndexCount(ptr);
    }
    /**
     * Get {tag:langage} info for subtitle track.
     */
    public String getLanguageTagOfSubtitleTrack(int i) {
        return nativeGetSubtitleStreamLanguageTag(ptr, i);
    }
    /**
     * Get {tag:codec_name} info for subtitle track.
     */
    public String getCodecNameOfSubtitleTrack(int i) {
        return nativeGetSubtitleStreamCodecName(ptr, i);
    }

    /**
     * The front-of-buffer PTS and its expiry PTS together give the time window in milliseconds in
     * which the dequeued text should be shown.
     */
    public long getPtsMsForSubtitleBufferFront() {
        return nativeGetPtsSubtitleBuffer(ptr);
    }

    public long getExpirePtsMsForSubtitleBufferFront() {
        return nativeGetExpirePtsSubtitleBuffer(ptr);
    }

    /**
     * to retrieve subtitle text from current playing offset.
     */
    public String dequeueSubtitleFrameText() {
        return nativeDequeuSubtitleFrameText(ptr);
    }

    /**
     * Pairs with dequeueSubtitleFrameText; call it after the text has been consumed so the native
     * frame is freed.
     */
    public void releaseSubtitleFrameText() {
        nativeReleaseSubtitleFrameText(ptr);
    }

    /**
     * To seek to <b>sec</b> position of current playing media.
     */
    public void seekToTimeSec(long sec) {

        nativeSeekSubtitleToTimeSec(ptr, sec);
    }
}
