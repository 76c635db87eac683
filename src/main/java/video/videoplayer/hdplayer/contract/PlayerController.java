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
    int getAudioTrack();

    ArrayList getAudioTracks();

    long getBufferedDuration();

    long getBufferedPosition();

    String getCurrentPath();

    boolean isSubtitleShown();

    DecoderType getDecoderType();

    long getDuration();

    VideoMetadata getMetadata();

    long getPosition();

    long getStartOffset();

    PlaybackController.PlaybackState getState();

    long getTimeRemaining();

    long getVideoDuration();

    PlayerView getView();

    float getSpeed();

    int getVideoWidth();

    boolean hasAudio();

    void resume();

    boolean isBuffering();

    boolean isCompleted();

    boolean isInitialized();

    boolean isLooping();

    boolean isMuted();

    boolean isPaused();

    boolean isPlaying();

    boolean isPrepared();

    boolean isRendering();

    boolean isSeekable();

    void play();

    void pause();

    void prepare();

    boolean reload();

    /**
     * Returns a boolean so callers can tell whether the seek was accepted.
     */
    boolean seekTo(long position);

    void setAudioTrack(int track);

    void setBrightness(int brightness);

    void setBufferDuration(long duration);

    void setDisplaySize(int width, int height, int rotation, boolean fullscreen);

    void setFrameStep(long step);

    void setFullscreen(boolean fullscreen);

    void setLooping(boolean looping);

    void setMuted(boolean muted);

    void setMetadata(VideoMetadata metadata);

    void setPlaybackPosition(long position);

    void setProgressMarker(long position);

    void setStartPosition(long position);

    void setVolume(float volume);

    void setSpeed(double speed);

    void stop();

    /**
     * Lets callers check a target position before calling seekTo.
     */
    boolean canSeekTo(long position);

    void setSeekInterval(long interval);

    void setSeekStep(long step);

    void setSubtitleDelay(long delay);

    void setSubtitleTrack(int track);

    void setSubtitleVisible(boolean visible);

    void setView(PlayerView playerView);

    /**
     * Takes the playback state type declared in PlaybackController, the same type returned by
     * getState.
     */
    void setState(PlaybackController.PlaybackState playbackState);

    void setRenderMode(FFSurfaceView.RenderMode renderMode);

    /**
     * Opens a media path together with its audio track list, the current subtitle selection,
     * whether subtitles start shown, and a listener for subtitle events.
     */
    void  open(String path, ArrayList<String> audioTracks, String currentSubtitles, boolean isShowSubtitle, SubtitleListener subtitleListener);

    void release();

    /**
     * Returns a boolean, so callers read the resulting mute state from the return value.
     */
    boolean toggleMute();

    void updateProgress();

    int getRotation();

}
