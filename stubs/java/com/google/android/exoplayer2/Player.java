/* Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.Player on the JVM host: the playback states
 * and the event listener with the callbacks the app overrides (default methods, as in 2.9). */
package com.google.android.exoplayer2;

public interface Player {
  int STATE_IDLE = 1;
  int STATE_BUFFERING = 2;
  int STATE_READY = 3;
  int STATE_ENDED = 4;

  interface EventListener {
    default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

    default void onPlayerError(ExoPlaybackException error) {}

    default void onSeekProcessed() {}
  }
}
