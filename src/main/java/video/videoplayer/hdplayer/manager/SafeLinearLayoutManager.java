package video.videoplayer.hdplayer.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import video.videoplayer.hdplayer.logging.Logger;

/**
 * Vertical LinearLayoutManager that survives RecyclerView's "Inconsistency detected" crash, which
 * happens when the list changes under a layout pass: the layout is dropped and redone on the next
 * pass instead of throwing.
 */
public class SafeLinearLayoutManager extends LinearLayoutManager {

    public SafeLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.logException(e);
        }
    }
}
