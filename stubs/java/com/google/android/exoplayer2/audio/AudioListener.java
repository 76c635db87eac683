/* Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.audio.AudioListener on the JVM host. The app
 * overrides none of its callbacks and the stand-in player plays no sound, so it has none. */
package com.google.android.exoplayer2.audio;

public interface AudioListener {}
