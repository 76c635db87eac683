/*
 * An ExoPlayer audio listener with no overrides, attached to each engine's player.
 */
package video.videoplayer.hdplayer.playback

import com.google.android.exoplayer2.audio.AudioListener

internal class AudioSessionListener : AudioListener
