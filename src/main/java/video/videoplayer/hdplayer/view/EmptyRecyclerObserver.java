/*
 * Adapter observer for EmptyRecyclerView: after each kind of adapter change, whole-set, range
 * change, insert, move or remove, it lets the default handling run and then asks the view to
 * refresh its empty state through updateEmptyView.
 */
package video.videoplayer.hdplayer.view;

import android.support.v7.widget.RecyclerView;

class EmptyRecyclerObserver extends RecyclerView.AdapterDataObserver {
    final EmptyRecyclerView emptyRecyclerView;

    EmptyRecyclerObserver(EmptyRecyclerView _emptyRecyclerView) {
        this.emptyRecyclerView = _emptyRecyclerView;
    }

    @Override // android.support.v7.widget.RecyclerView.AdapterDataObserver
    public void onChanged() {
        super.onChanged();
        this.emptyRecyclerView.updateEmptyView();
    }

    @Override // android.support.v7.widget.RecyclerView.AdapterDataObserver
    public void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        this.emptyRecyclerView.updateEmptyView();
    }

    @Override // android.support.v7.widget.RecyclerView.AdapterDataObserver
    public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        this.emptyRecyclerView.updateEmptyView();
    }

    @Override // android.support.v7.widget.RecyclerView.AdapterDataObserver
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        this.emptyRecyclerView.updateEmptyView();
    }

    @Override // android.support.v7.widget.RecyclerView.AdapterDataObserver
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        this.emptyRecyclerView.updateEmptyView();
    }

    @Override // android.support.v7.widget.RecyclerView.AdapterDataObserver
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // The library's default for the payload variant calls the two-argument onItemRangeChanged,
        // which is overridden above, so a payload change runs updateEmptyView twice.
        super.onItemRangeChanged(positionStart, itemCount, payload);
        this.emptyRecyclerView.updateEmptyView();
    }
}
