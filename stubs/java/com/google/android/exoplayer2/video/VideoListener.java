/* Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.video.VideoListener on the JVM host: video
 * size and first-frame callbacks (default methods, as in 2.9). */
package com.google.android.exoplayer2.video;

public interface VideoListener {
  default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}

  default void onRenderedFirstFrame() {}
}
