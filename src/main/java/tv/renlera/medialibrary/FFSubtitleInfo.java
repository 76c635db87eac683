package tv.renlera.medialibrary;

/**
 * To using peeking built-in subtitle stream. Nothing need to open
 * subtitle codec as refer to {@link FFSubtitleCodec}
 */
public class FFSubtitleInfo {
    protected String mediaPath;
    /**
     * Zero marks a handle that was never opened or has already been destroyed.
     */
    protected long ptr = 0;

    public FFSubtitleInfo(String mediaPath) {
        this.mediaPath = mediaPath;
        this.ptr = nativeOpenSubtitleInfo(mediaPath);
    }

    /**
     * Safe to call twice: ptr is reset to 0 so the native object is freed only once.
     */
    public void destroy() {
        if(ptr !=0) {
            nativeDestorySubtitleInfo(ptr);
            ptr = 0;
        }
    }

    /**
     * Get total subtitle stream stack size
     */
    public int getSubtitleStreamIndexCount() {
        // These getters pass ptr straight to native code and do not check it, so they must not be
        // called after destroy().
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


    /*NDK*/
    protected native long nativeOpenSubtitleInfo(String media);
    protected native void nativeDestorySubtitleInfo(long ptr);
    protected native int nativeGetSubtitleStreamIndexCount(long ptr);
    protected native String nativeGetSubtitleStreamLanguageTag(long ptr, int index);
    protected native String nativeGetSubtitleStreamCodecName(long ptr, int index);
}
