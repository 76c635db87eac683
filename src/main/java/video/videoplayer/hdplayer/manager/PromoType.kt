/*
 * Network that last served a pool's ad; NONE before the first.
 */
package video.videoplayer.hdplayer.manager

enum class PromoType {
    NONE,
    ADMOB,
    FAB
}
