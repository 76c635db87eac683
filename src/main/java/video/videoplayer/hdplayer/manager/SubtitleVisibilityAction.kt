package video.videoplayer.hdplayer.manager

import rx.functions.Action1

/**
 * Shows the subtitle view and starts rendering on success, hides it and clears the renderer otherwise.
 */
internal class SubtitleVisibilityAction(private val manager: SubtitleManager) : Action1<Boolean> {

    override fun call(isRendered: Boolean?) {
        // A null result counts as failure. The view is hidden and the renderer cleared.
        if (isRendered == true) {
            manager.subtitleListener()?.setVisible(true)
            SubtitleManager.getRenderThread(manager)?.start()
        } else {
            manager.subtitleListener()?.setVisible(false)
            SubtitleManager.clearRenderer(manager)
        }
    }
}
