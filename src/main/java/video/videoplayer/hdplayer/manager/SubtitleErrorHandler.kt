/*
 * Rx error action that logs a subtitle failure under the SubtitleManager tag.
 */
package video.videoplayer.hdplayer.manager

import rx.functions.Action1
import video.videoplayer.hdplayer.logging.Logger

internal object SubtitleErrorHandler : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        Logger.logExceptionWithTag("SubtitleManager", throwable)
    }
}
