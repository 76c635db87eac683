/*
 * Base type for native media decoders: the constructor passes a path and start track indices to
 * nativeOpenMediaFile and keeps the returned handle in ptr. Every query and control call passes
 * that handle to a native method. Metadata and presentation-time fields start at fixed defaults,
 * and getters return them as they stand. destroy hands the handle and path back to native code and
 * sets ptr to 0. start, stop and seekToTimeSec do nothing here and are meant to be overridden, as
 * FFAudioCodec does.
 */
package tv.renlera.medialibrary;

import android.util.Log;

import java.nio.ByteBuffer;

public class FFMediaCodec {
    /**
     * Native handle: 0 before opening and again after destroy, and it is passed unchanged to every
     * native call.
     */
    protected long   ptr = 0;
    protected String mediaPath = null;
    
    protected long   durationUs = 0;
    
    protected String mimeType        = "none";
    protected String inputFormatName = "none";
    protected String inputFormatLongName = "none";
    protected String inputFormatExtension = "none";
    
    protected String audioCodecName     = "none";
    protected String audioCodecLongName = "none";
    protected String videoCodecName     = "none";
    protected String videoCodecLongName = "none";
    
    protected int  sampleRate = 0;
    /**
     * Defaults to 2, unlike the 0 default in FFMediaInfo.
     */
    protected int  channelCount = 2;
    
    /**
     * Both presentation times start at -1; the Java code here never assigns them again.
     */
    protected long   videoFramePtsMs  = -1;
    protected long   audioFramePtsMs  = -1;
    
    protected double frameRate  = 0.0F;
    protected float frameWidth  = 0.0F;
    protected float frameHeight = 0.0F;

    protected long   subtitleFrameStartPtsMs  = -1;
    protected long   subtitleFrameEndPtsMs  = -1;

    /**
     * All three start indices are passed to nativeOpenMediaFile; only the subtitle index can be
     * changed, through the four-argument constructor.
     */
    protected int    defaultStartAudioTrackIndex = 0;
    protected int    defaultStartVideoTrackIndex = 0;
    protected int    defaultStartSubsTrackIndex = 0;

    /**
     * Holds 20 slots; the Java code here never fills any, and descriptionForCpuFeatures skips null
     * entries.
     */
    protected static String[] cpuFeatures = new String[20];
    
    /**
     * Opens the file with all three start track indices left at 0.
     */
    public FFMediaCodec(String path, boolean preview, boolean decode) {
        mediaPath = path;
        ptr = nativeOpenMediaFile(mediaPath, defaultStartAudioTrackIndex, defaultStartVideoTrackIndex, defaultStartSubsTrackIndex);
    }

    public FFMediaCodec(String path, boolean preview, boolean decode, int subsTrackIndex) {
        // The field must be set before the open call, which reads the field rather than the
        // parameter.
        defaultStartSubsTrackIndex = subsTrackIndex;
        mediaPath = path;
        Log.d("gs", "subtitle trackindex : " + subsTrackIndex);
        ptr = nativeOpenMediaFile(mediaPath, defaultStartAudioTrackIndex, defaultStartVideoTrackIndex, defaultStartSubsTrackIndex);
    }
    
    public void destroy() {
        // The check plus the reset to 0 make a second destroy call a no-op instead of a second
        // native release.
        if (ptr != 0) {
            Log.d("gs", "FFMediaCodec destroy ptr : "+ptr);
            nativeDestoryMediaFile(ptr, mediaPath);
            ptr = 0;
        }
    }
    
    public void seekToTimeSec(long timeSec) {
    }
    
    public void start() {
    }
    
    public void stop() {
    }
    
    /**
     * Synchronized native methods lock the instance, or the class for static ones, so open,
     * destroy, start, stop and seek on one object run one at a time; the unsynchronized buffer and
     * status calls take no lock.
     */
    static synchronized native void nativeInitFFmpeg();
    protected synchronized native long nativeOpenMediaFile(String path, int startAudioTrackIndex, int startVideoTrackIndex, int startSubsTrackIndex );
    protected synchronized native void nativeDestoryMediaFile(long ptr, String path);
    
    protected synchronized native void nativeStartAudioDecoder(long ptr);
    protected synchronized native void nativeStopAudioDecoder(long ptr);
    /**
     * FFAudioCodec reads the returned int as a sample count and grows its buffer when it exceeds
     * requestBufferSize.
     */
    protected native int  nativeGetAudioBuffer(long ptr, ByteBuffer directBuffer, int requestBufferSize);
    protected native short[]  nativeDequeuAudioBuffer(long ptr);
    protected synchronized native void nativeSeekAudioToTimeSec(long ptr, long timeSec);
    protected native void nativeReleaseAudioBuffer(long ptr);
    
    protected synchronized native void nativeStartVideoDecoder(long ptr);
    protected synchronized native void nativeStopVideoDecoder(long ptr);
    protected synchronized native void nativeSeekVideoToTimeSec(long ptr, long timeSec);
    protected native long nativeDequeuOutputBuffer(long ptr);

    protected synchronized native void nativeStartSubtitleDecoder(long ptr);
    protected synchronized native void nativeStopSubtitleDecoder(long ptr);
    protected synchronized native void nativeSeekSubtitleToTimeSec(long ptr, long timeSec);
    protected native String nativeDequeuSubtitleFrameText(long ptr);
    protected native void nativeReleaseSubtitleFrameText(long ptr);

    protected native boolean nativeIsContainSubtitleTrack(long ptr);
    protected native boolean nativeIsAvailableAudioCodec(long ptr);
    protected native boolean nativeIsAvailableVideoCodec(long ptr);
    protected native boolean nativeIsContainAudioTrack(long ptr);
    protected native boolean nativeIsContainVideoTrack(long ptr);
    protected native boolean nativeIsBufferingStatus(long ptr);
    protected native boolean nativeIsEOF(long ptr);

    protected native long   nativeGetPtsSubtitleBuffer(long ptr);
    protected native long   nativeGetExpirePtsSubtitleBuffer(long ptr);

    protected native void nativeChangeAudioStreamIndex(long ptr, int index);
    protected native int nativeGetAudioStreamIndexCount(long ptr);
    protected native String nativeGetAudioStreamLanguageTag(long ptr, int index);
    protected native int nativeGetSubtitleStreamIndexCount(long ptr);
    protected native String nativeGetSubtitleStreamLanguageTag(long ptr, int index);
    protected native String nativeGetSubtitleStreamCodecName(long ptr, int index);
    protected native void nativeChangeSubtitleStreamIndex(long ptr, int index) ;

    public boolean isAvailableAudioCodec() { return  nativeIsAvailableAudioCodec(ptr); }
    public boolean isAvailableVideoCodec() { return  nativeIsAvailableVideoCodec(ptr); }
    /**
     * Reports whether the file has a subtitle track; no codec check is made.
     */
    public boolean isAvailableSubtitleCodec() { return  isContainSubtitleTrack(); }
    public boolean isContainAudioTrack() { return  nativeIsContainAudioTrack(ptr); }
    public boolean isContainVideoTrack() { return  nativeIsContainVideoTrack(ptr); }
    public boolean isBufferingStatus() { return  nativeIsBufferingStatus(ptr); }
    public boolean isEOF() { return  nativeIsEOF(ptr); }
    public boolean isContainSubtitleTrack() { return  nativeIsContainSubtitleTrack(ptr); }

    public long getDurationUs() {
        return durationUs;
    }

    public long getPtr() {
        return ptr;
    }

    public String getAudioCodecLongName() {
        return audioCodecLongName;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public long getAudioFramePtsMs() {
        return audioFramePtsMs;
    }

    public long getVideoFramePtsMs() {
        return videoFramePtsMs;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public float getFrameWidth() {
        return frameWidth;
    }

    public float getFrameHeight() {
        return frameHeight;
    }
    
    
    public int getSampleRate() {
        return sampleRate;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getVideoCodecLongName() {
        return videoCodecLongName;
    }

    public String getInputFormatLongName() {
        return inputFormatLongName;
    }

    public static void initFFmpeg() {
        FFMediaCodec.nativeInitFFmpeg();
    }


    /**
     * Joins the non-null entries, each followed by "|": entries "a", null, "b" give "a|b|", and an
     * array of nulls gives "".
     */
    public static String descriptionForCpuFeatures() {
        String res = "";
        for(String feature : cpuFeatures){
            if(feature != null) {
                res += feature + "|";
            }
        }
        return res;
    }
}
