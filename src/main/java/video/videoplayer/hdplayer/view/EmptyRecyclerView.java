package video.videoplayer.hdplayer.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that shows a separate empty view while its adapter holds no items. The adapter is
 * watched through an EmptyRecyclerObserver, which is registered in setAdapter and removed again in
 * release.
 */
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;
    private final EmptyRecyclerObserver observer = new EmptyRecyclerObserver(this);
    // The adapter the observer is registered with, so it is unregistered exactly once.
    private Adapter observedAdapter;

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Leave the old adapter before taking the new one. Otherwise the old adapter keeps
        // updating this view. Registering the same observer twice on one adapter throws an
        // IllegalStateException.
        unregisterObserver();
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
            observedAdapter = adapter;
        }
        // A null adapter leaves the empty view as it last was, because updateEmptyView needs an
        // adapter.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /**
     * Stops watching the adapter and drops the empty view; called when the owner is destroyed.
     */
    public void release() {
        unregisterObserver();
        // After this updateEmptyView does nothing. A later setAdapter registers the observer
        // again.
        emptyView = null;
    }

    private void unregisterObserver() {
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(observer);
            observedAdapter = null;
        }
    }

    /**
     * Only the empty view's visibility changes here; the list's own visibility is left to its
     * owner. Before an adapter is set the empty view stays as the layout has it.
     */
    void updateEmptyView() {
        if (emptyView != null && getAdapter() != null) {
            // Zero items shows the empty view; one or more hides it with GONE.
            emptyView.setVisibility(getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
