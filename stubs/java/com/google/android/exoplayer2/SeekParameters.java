/* Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.SeekParameters on the JVM host: how far a
 * seek may land from the asked position to reach a sync frame. */
package com.google.android.exoplayer2;

public final class SeekParameters {
  /** Seek to the sync frame closest to the asked position. */
  public static final SeekParameters CLOSEST_SYNC = new SeekParameters();

  private SeekParameters() {
  }
}
