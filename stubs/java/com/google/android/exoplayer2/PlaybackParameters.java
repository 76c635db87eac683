/* Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.PlaybackParameters on the JVM host: the
 * playback speed. */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
  public final float speed;

  public PlaybackParameters(float speed) {
    if (!(speed > 0)) throw new IllegalArgumentException("speed must be positive: " + speed);
    this.speed = speed;
  }
}
