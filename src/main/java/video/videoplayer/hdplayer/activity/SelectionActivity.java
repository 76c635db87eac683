/*
 * Keeps selection mode for an activity in a BehaviorSubject. setSelectionMode pushes a value, and
 * each listener gets the latest value when it subscribes and every change after that. All listener
 * subscriptions are collected and ended in onDestroy.
 */
package video.videoplayer.hdplayer.activity;

import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

import video.videoplayer.hdplayer.contract.SelectionController;
import video.videoplayer.hdplayer.logging.Logger;

public abstract class SelectionActivity extends BaseAdActivity implements SelectionController {

    protected CompositeSubscription subscriptions = new
            CompositeSubscription();
    /**
     * A behavior subject replays the latest mode to each new listener. Before the first
     * setSelectionMode it has no value at all.
     */
    protected BehaviorSubject<Boolean> checkState = BehaviorSubject.create();

    @Override
    public void addSelectionModeListener(Action1<Boolean> listener) {
        // Listener errors go to Logger. The subscription is kept so that onDestroy can end it.
        subscriptions.add(checkState.subscribe(listener, Logger::logException));
    }

    @Override
    public boolean isSelectionMode() {
        // Returns false before any mode has been set, since the subject then has no value.
        return checkState.hasValue() && checkState.getValue();
    }

    @Override
    protected void onDestroy() {
        // The listeners are unsubscribed before the subject completes, so completion reaches none
        // of them. The activity's destroy then proceeds.
        subscriptions.unsubscribe();
        subscriptions.clear();
        checkState.onCompleted();
        super.onDestroy();
    }

    @Override
    public void setSelectionMode(boolean enabled) {
        // Every call notifies all listeners, even when the value is the same as before.
        checkState.onNext(enabled);
    }
}
