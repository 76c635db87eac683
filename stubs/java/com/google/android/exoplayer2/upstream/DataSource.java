/* Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.DataSource on the JVM host: only its
 * Factory type, which media sources are built with. */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
  interface Factory {}
}
