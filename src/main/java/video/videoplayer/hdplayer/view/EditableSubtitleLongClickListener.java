/*
 * Long-click listener that defers to EditableSubtitleView.onLongClick with the clicked view and
 * returns its result, which tells Android whether the long click was consumed.
 */
package video.videoplayer.hdplayer.view;

import android.view.View;

class EditableSubtitleLongClickListener implements View.OnLongClickListener {
    final EditableSubtitleView_ViewBinding binding;
    final EditableSubtitleView subtitleView;

    EditableSubtitleLongClickListener(EditableSubtitleView_ViewBinding _binding, EditableSubtitleView _view) {
        this.binding = _binding;
        this.subtitleView = _view;
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View view) {
        return this.subtitleView.onLongClick(view);
    }
}
