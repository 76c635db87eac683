/* Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.Format on the JVM host: the track fields that
 * the app reads, filled by the stand-in player from the file's tracks. */
package com.google.android.exoplayer2;

public final class Format {
  /** A value that is not known. */
  public static final int NO_VALUE = -1;

  public final String sampleMimeType;
  public final int bitrate;
  public final float frameRate;
  public final int channelCount;
  public final int sampleRate;

  Format(String sampleMimeType, int bitrate, float frameRate, int channelCount, int sampleRate) {
    this.sampleMimeType = sampleMimeType;
    this.bitrate = bitrate;
    this.frameRate = frameRate;
    this.channelCount = channelCount;
    this.sampleRate = sampleRate;
  }
}
