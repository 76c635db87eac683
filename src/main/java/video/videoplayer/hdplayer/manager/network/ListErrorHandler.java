/*
 * Reports a failed observable to its callback: the Throwable is logged and the callback receives
 * false, the same value a failed connect emits.
 */
package video.videoplayer.hdplayer.manager.network;

import rx.functions.Action1;

import video.videoplayer.hdplayer.logging.Logger;

/**
 * Basic Action1 error handler
 */
class ListErrorHandler implements Action1<Throwable> {
    final SmbClient owner;
    final Action1 callback;

    ListErrorHandler(SmbClient owner, Action1 callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void call(Throwable throwable) {
        Logger.logException(throwable);
        this.callback.call(false);
    }
}
