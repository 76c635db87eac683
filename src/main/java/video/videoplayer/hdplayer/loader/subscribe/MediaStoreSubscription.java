/*
 * Cancel handle added by MediaStoreSubscribe: unsubscribe sets that instance's cancelled flag,
 * ending its cursor loop and suppressing the emission, and isUnsubscribed reports the flag.
 */
package video.videoplayer.hdplayer.loader.subscribe;

import rx.Subscription;

class MediaStoreSubscription implements Subscription {
    final MediaStoreSubscribe owner;

    MediaStoreSubscription(MediaStoreSubscribe subscribe) {
        this.owner = subscribe;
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
