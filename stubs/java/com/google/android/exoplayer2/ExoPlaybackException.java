/* Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ExoPlaybackException on the JVM host: the
 * error that the stand-in player reports when it can't read a source. */
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
  private ExoPlaybackException(Throwable cause) {
    super(cause);
  }

  public static ExoPlaybackException createForSource(IOException cause) {
    return new ExoPlaybackException(cause);
  }
}
