/*
 * The two placements a main ad pool can serve: list or network.
 */
package video.videoplayer.hdplayer.manager

enum class AdPlacement {
    NATIVE_MAINLIST,
    NATIVE_NETWORK
}
