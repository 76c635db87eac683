/*
 * Forwards every received throwable to the app logger; used as the progress ticker's error
 * handler.
 */
package video.videoplayer.hdplayer.playback

import rx.functions.Action1
import video.videoplayer.hdplayer.logging.Logger

internal class ErrorLogger : Action1<Throwable> {
    override fun call(e: Throwable?) {
        Logger.logException(e)
    }
}
