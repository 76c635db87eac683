/* Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.MediaSource on the JVM host: what a
 * player is prepared with. */
package com.google.android.exoplayer2.source;

public interface MediaSource {}
