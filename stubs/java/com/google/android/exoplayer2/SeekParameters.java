/* Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.SeekParameters on the JVM host: how far a
 * seek may land from the asked position to reach a sync frame. */
package com.google.android.exoplayer2;

public final class SeekParameters {
  /** Seek to the sync frame closest to the asked position. */
  public static final SeekParameters CLOSEST_SYNC = new SeekParameters(Long.MAX_VALUE, Long.MAX_VALUE);

  public final long toleranceBeforeUs;
  public final long toleranceAfterUs;

  public SeekParameters(long toleranceBeforeUs, long toleranceAfterUs) {
    this.toleranceBeforeUs = toleranceBeforeUs;
    this.toleranceAfterUs = toleranceAfterUs;
  }
}
