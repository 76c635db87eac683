/*
 * Holds playback state for a player (position, seek and sync positions, speed, duration and a
 * PlaybackState) and reports changes to one PlaybackListener. Notifications are posted to the
 * Handler when one is set and delivered on the calling thread otherwise; release clears both, so
 * later calls report nothing. setPosition drives progress and completion, setState drives state
 * events, and completion itself goes through setState(COMPLETE).
 */
package video.videoplayer.hdplayer.manager;

import android.os.Handler;

import video.videoplayer.hdplayer.logging.Logger;

public class PlaybackController {
  public interface PlaybackListener {
    void onStateChanged(PlaybackState playbackState);

    void onComplete();

    void onProgress(long position, long duration);
  }

  public enum PlaybackState {
    PAUSE, PLAY, SYNC, SEEK, SEEK_WAIT, SEEKING, SEEKING_PAUSE, COMPLETE
  }

  /**
   * Optional; when null, listener callbacks run synchronously on whichever thread calls
   * setPosition or setState.
   */
  private Handler handler;
  private PlaybackListener listener;

  private long position = 0;
  private long videoPosition;
  private long seekTarget;
  private long syncedPosition;
  private long durationOverride = 0;
  private PlaybackState state = PlaybackState.PAUSE;
  private float speed = 1.0f;

  private long fallbackDuration = 0;
  private int audioTrackCount = 0;
  private double frameRate = 0;

  public PlaybackController(Handler handler) {
    this.handler = handler;
  }

  public void release() {
    this.handler = null;
    this.listener = null;
  }

  public void setPosition(long pos) {
    this.position = pos;
    // Both values are divided by 1000 before reporting, so position and the duration are kept in
    // thousandths of the reported unit.
    notifyProgress(this.position / 1000, getDuration() / 1000);
  }

  public void setSeekTarget(long seekTarget) {
    this.seekTarget = seekTarget;
  }

  public void setSyncedPosition(long syncedPosition) {
    this.syncedPosition = syncedPosition;
  }

  public long getSeekTarget() {
    return seekTarget;
  }

  public float getSpeed() {
    return this.speed;
  }

  public PlaybackState getState() {
    return state;
  }

  public long getSyncedPosition() {
    return syncedPosition;
  }

  public long getFallbackDuration() {
    return this.fallbackDuration;
  }

  public long getVideoPosition() {
    return this.videoPosition;
  }

  public long getPosition() {
    return position;
  }

  public int getAudioTrackCount() {
    return this.audioTrackCount;
  }

  public void setFallbackDuration(long duration) {
    this.fallbackDuration = duration;
  }

  public void setVideoPosition(long position) {
    this.videoPosition = position;
  }

  public void setSpeed(float speed) {
    // Clamps into [0.5, 2.0]: 3.0 is stored as 2.0, 0.25 as 0.5, and 1.25 is kept unchanged.
    if (speed > 2.0f) {
      speed = 2.0f;
    } else if (speed < 0.5f) {
      speed = 0.5f;
    }

    this.speed = speed;
  }

  public long getDuration() {
    // Without a positive override the fallback duration is used.

    //noinspection SimplifiableIfStatement
    if (durationOverride <= 0) {
      return fallbackDuration;
    } else {
      return durationOverride;
    }
  }

  public void setListener(PlaybackListener listener) {
    this.listener = listener;
  }

  private void notifyProgress(long position, long duration) {
    if (handler != null)
      handler.post(() -> {
        if (this.listener != null) {
          // Reaching or passing the duration reports the duration as the position, then moves to
          // COMPLETE before onComplete(). With no duration known at all the duration passed is 0,
          // so any position of 0 or more reports completion.
          if (position >= duration) {
            // Both values were truncated by the division, so a position of 89500 against a
            // duration of 89900 already compares 89 >= 89 and reports onProgress(89, 89) followed
            // by completion.
            this.listener.onProgress(duration, duration);
            // setState ignores a repeat, so progress arriving again at or past the end calls
            // onComplete each time but emits COMPLETE only once.
            setState(PlaybackState.COMPLETE);
            this.listener.onComplete();
          } else
            this.listener.onProgress(position, duration);
        }
      });
    else {
      // Synchronous path with the same completion rule as the posted one, finished before
      // setPosition returns.
      if (this.listener != null) {
        if (position >= duration) {
          this.listener.onProgress(duration, duration);
          setState(PlaybackState.COMPLETE);
          this.listener.onComplete();
        } else
          this.listener.onProgress(position, duration);
      }

    }
  }

  public void setDurationOverride(long durationOverride) {
    this.durationOverride = durationOverride;
  }

  public void setAudioTrackCount(int audioTrackCount) {
    this.audioTrackCount = audioTrackCount;
  }

  public void setFrameRate(double frameRate) {
    this.frameRate = frameRate;
  }

  public void setState(PlaybackState state) {
    // Same-state calls return before logging or notifying, so listeners see only transitions.
    if (this.state == state) {
      return;
    }

    Logger.verbose("setState [" + state + "]");

    this.state = state;

    if (handler != null)
      handler.post(() -> {
        if (this.listener != null) {
          // Reads this.state when the runnable runs, not the value set above, so two quick changes
          // can deliver the newer state twice.
          this.listener.onStateChanged(this.state);
        }
      });
    else {
      if (this.listener != null)
        this.listener.onStateChanged(this.state);
    }

  }

}
