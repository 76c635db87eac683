package video.videoplayer.hdplayer.contract;

import java.util.ArrayList;

import tv.renlera.medialibrary.FFSurfaceView;

import video.videoplayer.hdplayer.manager.PlaybackController;
import video.videoplayer.hdplayer.model.VideoMetadata;

/**
 * Playback contract implemented by the player; positions, durations and offsets are all long
 * values.
 */
public interface PlayerController {
    int getAudioTrackCount();

    ArrayList getSubtitles();

    long getStartPosition();

    long getPosition();

    String getSubtitlePath();

    boolean switchToFFmpeg();

    DecoderType getDecoderType();

    long getSeekTarget();

    VideoMetadata getMetadata();

    long getVideoDuration();

    long getClockElapsed();

    PlaybackController.PlaybackState getState();

    long getDuration();

    long getVideoPosition();

    PlayerView getView();

    float getSpeed();

    int getSampleRate();

    boolean hasAudio();

    void resume();

    boolean hasUndecodableAudio();

    boolean isCompleted();

    boolean isInitialized();

    boolean isRemote();

    boolean isAudioSyncPending();

    boolean isAudioSilent();

    boolean isPlaying();

    boolean isSeeking();

    boolean switchToMediaCodec();

    boolean switchToExo();

    void play();

    void pause();

    void onPrepared();

    boolean switchToFFmpegAudio();

    /**
     * Returns a boolean so callers can tell whether the seek was accepted.
     */
    boolean seekTo(long position);

    void setSubtitleTrack(int track);

    void setAudioTrackCount(int count);

    void setPosition(long position);

    void setVideoSize(int width, int height, int rotation, boolean rotated);

    void shiftClock(long step);

    void releaseDecoders(boolean fullRelease);

    void setLooping(boolean looping);

    void setExoAllowed(boolean allowed);

    void setMetadata(VideoMetadata metadata);

    void setSyncedPosition(long position);

    void setStartPosition(long position);

    void setVideoDuration(long position);

    void setSpeed(float speed);

    void setFrameRate(double frameRate);

    void resetClock();

    /**
     * Seeks as seekTo does, and also while paused, going through the seeking states.
     */
    boolean seekFromUser(long position);

    void setSeekTarget(long target);

    void setVideoPosition(long position);

    void setDuration(long duration);

    void setAudioTrack(int track);

    void setSubtitleVisible(boolean visible);

    void setView(PlayerView playerView);

    /**
     * Takes the playback state type declared in PlaybackController, the same type returned by
     * getState.
     */
    void setState(PlaybackController.PlaybackState playbackState);

    void setRenderMode(FFSurfaceView.RenderMode renderMode);

    /**
     * Opens a subtitle path together with the further subtitle paths, the current subtitle
     * selection, whether subtitles start shown, and a listener for subtitle events.
     */
    void  openSubtitles(String path, ArrayList<String> subtitlePaths, String currentSubtitles, boolean isShowSubtitle, SubtitleListener subtitleListener);

    void release();

    /**
     * False for network media and once ExoPlayer has failed: then the player does not switch to it.
     */
    boolean isExoAllowed();

    void updateProgress();

    int getChannelCount();

}
