package video.videoplayer.hdplayer.loader.subscribe;

import rx.Subscription;

/**
 * Cancel handle for a FileSearchTask; unsubscribing sets its cancelled flag.
 */
class MediaStoreCancel implements Subscription {
    final FileSearchTask owner;

    MediaStoreCancel(FileSearchTask owner) {
        this.owner = owner;
    }

    @Override
    public void unsubscribe() {
        owner.cancelled = true;
    }

    @Override
    public boolean isUnsubscribed() {
        return false;
    }
}
