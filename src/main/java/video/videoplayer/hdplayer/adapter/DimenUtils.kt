/*
 * Resolves a dimension resource to whole pixels through the application's resources, so callers
 * need no Context.
 */
package video.videoplayer.hdplayer.adapter

import video.videoplayer.hdplayer.MyApplication

object DimenUtils {

    fun getDimen(resId: Int): Int {
        return resolveDimen(resId)
    }

    private fun resolveDimen(resId: Int): Int {
        return MyApplication.getInstance().resources.getDimensionPixelOffset(resId)
    }
}
