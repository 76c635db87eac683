/*
 * Builds a SubtitleRenderer from the manager's player, render view and subtitle path, stores it on
 * the manager, and returns that renderer's isRendered flag.
 */
package video.videoplayer.hdplayer.manager

import video.videoplayer.hdplayer.decoder.SubtitleRenderer
import java.util.concurrent.Callable

/**
 * Creates the subtitle renderer for the manager and reports whether it rendered.
 */
internal class SubtitleRenderTask(private val manager: SubtitleManager) : Callable<Boolean?> {

    /**
     * The subtitle listener must be set before this runs, or the !! throws NullPointerException.
     */
    override fun call(): Boolean? {
        SubtitleManager.setRenderer(
            manager, SubtitleRenderer(
                manager.videoPlayer(),
                manager.subtitleListener()!!.getRenderView(),
                manager.subtitlePath()
            )
        )
        return SubtitleManager.getRenderer(manager)?.isRendered
    }
}
