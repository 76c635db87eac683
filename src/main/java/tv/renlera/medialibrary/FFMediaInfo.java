/*
 * Holds one media file's descriptive metadata: the constructor stores the path and keeps the
 * handle returned by nativeOpenMediaInfo. The getters and toString then report the duration,
 * container, codec, audio and frame fields. The Java code here assigns those fields only in their
 * initializers, so each getter returns "none" or 0 unless the value is changed elsewhere. The
 * subtitle track count decides getIsContainSubtitleTrack.
 */
package tv.renlera.medialibrary;

public class FFMediaInfo {
    /**
     * Only the constructor sets this handle, and no method of this class passes it on.
     */
    protected long   ptr = 0;
    
    private String mediaPath = null;
    
    private long   durationUs = 0;
    
    private String mimeType        = "none";
    private String inputFormatName = "none";
    private String inputFormatLongName = "none";
    private String inputFormatExtension = "none";
    
    private String audioCodecName     = "none";
    private String audioCodecLongName = "none";
    private String videoCodecName     = "none";
    private String videoCodecLongName = "none";
    
    /**
     * Profile and level are kept as plain ints and are not mapped to names here.
     */
    private int    videoCodecProfile = 0;
    private int    videoCodecLevel = 0;
    
    private int    sampleRate = 0;
    /**
     * Defaults to 0, while FFMediaCodec defaults to 2.
     */
    private int    channelCount = 0;
    
    private float  frameWidth = 0.0F;
    private float  frameHeight = 0.0F;
    private double frameRate = 0.0F;

    /**
     * Any value above zero makes getIsContainSubtitleTrack return true.
     */
    private int countOfSubtitleTrack = 0;
    
    public FFMediaInfo(String path) {
        mediaPath = path;
        ptr = nativeOpenMediaInfo(mediaPath);
    }

    protected native long nativeOpenMediaInfo(String path);

    public long getDurationUs() {
        return durationUs;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getAudioCodecLongName() {
        return audioCodecLongName;
    }

    public String getVideoCodecLongName() {
        return videoCodecLongName;
    }

    public String getInputFormatLongName() {
        return inputFormatLongName;
    }

    public int getVideoCodecLevel() {
        return videoCodecLevel;
    }

    public int getVideoCodecProfile() {
        return videoCodecProfile;
    }

    public String getVideoCodecName() {
        return videoCodecName;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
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

    public int getCountOfSubtitleTrack(){ return countOfSubtitleTrack; }
    /**
     * Returns true only for counts of 1 or more; 0 or a negative count gives false.
     */
    public boolean getIsContainSubtitleTrack() {
        if(countOfSubtitleTrack > 0) return true;
        return false;
    }

    @Override
    public String toString() {
        // Includes the path but leaves out the handle and the subtitle track count.
        return "MediaInfo{" +
                "_mediaPath='" + mediaPath + '\'' +
                ", durationUs=" + durationUs +
                ", mimeType='" + mimeType + '\'' +
                ", inputFormatName='" + inputFormatName + '\'' +
                ", inputFormatLongName='" + inputFormatLongName + '\'' +
                ", inputFormatExtension='" + inputFormatExtension + '\'' +
                ", sampleRate=" + sampleRate +
                ", channelCount=" + channelCount +
                ", frameWidth=" + frameWidth +
                ", frameHeight=" + frameHeight +
                ", frameRate=" + frameRate +
                ", audioCodecLongName='" + audioCodecLongName + '\'' +
                ", videoCodecLongName='" + videoCodecLongName + '\'' +
                ", audioCodecName='" + audioCodecName + '\'' +
                ", videoCodecName='" + videoCodecName + '\'' +
                ", videoCodecProfile=" + videoCodecProfile +
                ", videoCodecLevel=" + videoCodecLevel +
                '}';
    }
}
