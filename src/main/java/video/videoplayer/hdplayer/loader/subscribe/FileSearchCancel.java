/*
 * Cancel handle for a FileSearchSubscribe: unsubscribe sets its cancelled flag, which the scan
 * checks, and isUnsubscribed reads that same flag back.
 */
package video.videoplayer.hdplayer.loader.subscribe;

import rx.Subscription;

class FileSearchCancel implements Subscription {
    final FileSearchSubscribe owner;

    FileSearchCancel(FileSearchSubscribe owner) {
        this.owner = owner;
    }

    @Override
    public void unsubscribe() {
        owner.cancelled = true;
    }

    @Override
    public boolean isUnsubscribed() {
        return owner.cancelled;
    }
}
