/* Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.SimpleExoPlayer on the JVM host: a plain
 * player for a local file that decodes nothing. On prepare it reads the duration, video size and formats
 * from the file with FFmpeg's libavformat (through the native stand-in, libffmpegjni) and goes BUFFERING
 * then READY (or reports an error); the position runs on SystemClock.elapsedRealtime() at the set speed
 * while playWhenReady, and ENDED comes when it reaches the duration. Listeners are called on the main
 * looper. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class SimpleExoPlayer implements Player {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
  private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
  private final Runnable endCheck = this::checkEnded;
  private int state = STATE_IDLE;
  private boolean playWhenReady;
  private float speed = 1f;
  private long durationMs = C.TIME_UNSET;
  private long basePositionMs; // position at baseTimeMs
  private long baseTimeMs;
  private int width, height, rotation;
  private Format videoFormat, audioFormat;
  private Surface surface;

  static {
    System.loadLibrary("ffmpegjni");
  }

  SimpleExoPlayer() {}

  public void addListener(Player.EventListener listener) {
    listeners.add(listener);
  }

  public void addVideoListener(VideoListener listener) {
    videoListeners.add(listener);
  }

  public void addAudioListener(AudioListener listener) {
    // No sound is played, so there are no audio events to report.
  }

  public void setSeekParameters(SeekParameters seekParameters) {
    // Seeks land exactly on the asked position, which meets any tolerance.
  }

  public void setVideoSurface(Surface surface) {
    this.surface = surface;
    renderFirstFrame(true);
  }

  public void clearVideoSurface() {
    surface = null;
  }

  public void prepare(MediaSource mediaSource) {
    handler.removeCallbacks(endCheck);
    setState(STATE_BUFFERING);
    basePositionMs = 0;
    durationMs = C.TIME_UNSET;
    videoFormat = audioFormat = null;
    String path = ((ExtractorMediaSource) mediaSource).uri.getPath();
    try {
      // The file is read here on the calling thread, so prepare blocks until it is parsed and
      // READY follows in the same call. ExoPlayer prepares on its own playback thread instead.
      durationMs = nativeReadTracks(path);
      if (durationMs < 0) throw new IOException("No media in " + path);
    } catch (IOException | RuntimeException e) {
      durationMs = C.TIME_UNSET;
      videoFormat = audioFormat = null;
      ExoPlaybackException error =
          ExoPlaybackException.createForSource(e instanceof IOException ? (IOException) e : new IOException(e));
      report(listener -> listener.onPlayerError(error));
      setState(STATE_IDLE);
      return;
    }
    baseTimeMs = SystemClock.elapsedRealtime();
    setState(STATE_READY);
    renderFirstFrame(true);
    scheduleEndCheck();
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady == playWhenReady) return;
    rebase();
    this.playWhenReady = playWhenReady;
    boolean flag = playWhenReady;
    int current = state;
    report(listener -> listener.onPlayerStateChanged(flag, current));
    scheduleEndCheck();
  }

  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  public void setPlaybackParameters(PlaybackParameters playbackParameters) {
    rebase();
    speed = playbackParameters.speed;
    scheduleEndCheck();
  }

  public void seekTo(long positionMs) {
    long position = Math.max(0, positionMs);
    basePositionMs = durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    baseTimeMs = SystemClock.elapsedRealtime();
    // A seek out of ENDED goes straight to READY, without the BUFFERING state that ExoPlayer
    // reports while it reloads.
    if (state == STATE_ENDED) setState(STATE_READY);
    report(Player.EventListener::onSeekProcessed);
    renderFirstFrame(false);
    scheduleEndCheck();
  }

  public long getCurrentPosition() {
    long position = basePositionMs;
    if (advancing()) position += (long) ((SystemClock.elapsedRealtime() - baseTimeMs) * speed);
    return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
  }

  public long getDuration() {
    return durationMs;
  }

  public Format getVideoFormat() {
    return videoFormat;
  }

  public Format getAudioFormat() {
    return audioFormat;
  }

  public void stop() {
    handler.removeCallbacks(endCheck);
    rebase();
    setState(STATE_IDLE);
  }

  public void release() {
    // Like ExoPlayer, events not yet delivered are dropped and no more are sent.
    handler.removeCallbacksAndMessages(null);
    listeners.clear();
    videoListeners.clear();
    surface = null;
    rebase();
    state = STATE_IDLE;
  }

  private boolean advancing() {
    return playWhenReady && state == STATE_READY;
  }

  /** Moves the position base to now, before what drives the position changes. */
  private void rebase() {
    basePositionMs = getCurrentPosition();
    baseTimeMs = SystemClock.elapsedRealtime();
  }

  private void setState(int newState) {
    if (state == newState) return;
    rebase();
    state = newState;
    boolean flag = playWhenReady;
    report(listener -> listener.onPlayerStateChanged(flag, newState));
  }

  private void scheduleEndCheck() {
    handler.removeCallbacks(endCheck);
    if (advancing()) {
      handler.postDelayed(endCheck, Math.max(0, (long) Math.ceil((durationMs - getCurrentPosition()) / speed)));
    }
  }

  private void checkEnded() {
    if (!advancing()) return;
    if (getCurrentPosition() >= durationMs) setState(STATE_ENDED);
    else scheduleEndCheck();
  }

  /** A frame is shown once there is a surface, a video track and the player is ready. */
  private void renderFirstFrame(boolean withSize) {
    if (surface == null || videoFormat == null || state != STATE_READY) return;
    if (withSize) {
      // As ExoPlayer does from API 21, the codec applies the rotation, so a quarter turn swaps the sides.
      boolean quarter = rotation == 90 || rotation == 270;
      int w = quarter ? height : width, h = quarter ? width : height;
      // The pixel aspect ratio is always given as 1, where ExoPlayer passes the video track's own.
      handler.post(() -> videoListeners.forEach(l -> l.onVideoSizeChanged(w, h, 0, 1f)));
    }
    handler.post(() -> videoListeners.forEach(VideoListener::onRenderedFirstFrame));
  }

  private void report(Consumer<Player.EventListener> event) {
    handler.post(() -> listeners.forEach(event));
  }

  /** Reads the file's duration (returned, -1 if none), video size, rotation and track formats. */
  private native long nativeReadTracks(String path);
}
