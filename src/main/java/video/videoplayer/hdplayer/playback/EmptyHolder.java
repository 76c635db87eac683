/*
 * Declares a package-private class that has no members.
 */
package video.videoplayer.hdplayer.playback;

class EmptyHolder {}
