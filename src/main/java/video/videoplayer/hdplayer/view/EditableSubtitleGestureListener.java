/*
 * Turns a long press recognized by the gesture detector into a long click on the subtitle group,
 * so the group's own long-click handling runs; other gestures keep SimpleOnGestureListener's
 * defaults.
 */
package video.videoplayer.hdplayer.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class EditableSubtitleGestureListener extends GestureDetector.SimpleOnGestureListener {
    final EditableSubtitleView subtitleView;

    EditableSubtitleGestureListener(EditableSubtitleView _view) {
        this.subtitleView = _view;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public void onLongPress(MotionEvent motionEvent) {
        this.subtitleView.groupSubtitle.performLongClick();
    }
}
