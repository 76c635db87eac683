/*
 * Forwards every touch on its arrow view to EditableSubtitleView.onArrowTouch and reports that
 * method's result as consumed or not; the binding is held but not consulted when events arrive.
 */
package video.videoplayer.hdplayer.view;

import android.view.MotionEvent;
import android.view.View;

class ArrowTouchListener3 implements View.OnTouchListener {
    final EditableSubtitleView_ViewBinding binding;
    final EditableSubtitleView subtitleView;

    ArrowTouchListener3(EditableSubtitleView_ViewBinding _binding, EditableSubtitleView _view) {
        this.binding = _binding;
        this.subtitleView = _view;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.subtitleView.onArrowTouch(view, motionEvent);
    }
}
