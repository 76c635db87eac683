package video.videoplayer.hdplayer.loader.subscribe;

import rx.Subscription;

/**
 * Cancel handle for a MediaStoreSubscribe; unsubscribing sets its cancelled flag.
 */
class MediaStoreCancel implements Subscription {
    final MediaStoreSubscribe owner;

    MediaStoreCancel(MediaStoreSubscribe owner) {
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
