/* Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.ExtractorMediaSource on the JVM host:
 * a media file by Uri, which the stand-in player reads with FFmpeg's libavformat. */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {
  /** The media's Uri (read by the stand-in player; not in ExoPlayer's API). */
  public final Uri uri;

  private ExtractorMediaSource(Uri uri) {
    this.uri = uri;
  }

  public static final class Factory {
    /**
     * Ignored here; ExoPlayer reads through this factory.
     */
    public Factory(DataSource.Factory dataSourceFactory) {}

    public ExtractorMediaSource createMediaSource(Uri uri) {
      return new ExtractorMediaSource(uri);
    }
  }
}
