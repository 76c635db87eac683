/*
 * Touch listener for one arrow control of EditableSubtitleView; every event goes to
 * subtitleView.onArrowTouch with its view, and that method's return value decides whether the
 * event is consumed.
 */
package video.videoplayer.hdplayer.view;

import android.view.MotionEvent;
import android.view.View;

class ArrowTouchListener implements View.OnTouchListener {
    final EditableSubtitleView_ViewBinding binding;
    final EditableSubtitleView subtitleView;

    ArrowTouchListener(EditableSubtitleView_ViewBinding _binding, EditableSubtitleView _view) {
        this.binding = _binding;
        this.subtitleView = _view;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.subtitleView.onArrowTouch(view, motionEvent);
    }
}
