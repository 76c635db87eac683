/*
 * Lets the user drag EditableSubtitleView up and down, but only while editMode is on. Each move
 * event shifts subtitleLocation one fixed step in the drag's direction, clamps it between 0 and
 * SUBTITLE_LOCATION_MAX, writes it as the view's bottom margin and refreshes the subtitle. Every
 * event in edit mode is also fed to the gesture detector.
 */
package video.videoplayer.hdplayer.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import video.videoplayer.hdplayer.util.DensityUtils;
import video.videoplayer.hdplayer.model.SettingConst;

class EditableSubtitleTouchListener implements View.OnTouchListener {
    final android.support.v4.view.GestureDetectorCompat gestureDetector;
    private float lastRawY;
    final EditableSubtitleView subtitleView;
    private int threshold;

    EditableSubtitleTouchListener(EditableSubtitleView _view, android.support.v4.view.GestureDetectorCompat gestureDetectorCompat) {
        this.subtitleView = _view;
        this.gestureDetector = gestureDetectorCompat;
        // A negative value means no drag is under way; move events are ignored until a down
        // records a start.
        this.lastRawY = -1.0f;
        // Used as a fixed step per move event, not as a minimum distance: each move shifts the
        // location by 2 dp however far the finger went.
        this.threshold = DensityUtils.dpToPx(2.0f);
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (!this.subtitleView.editMode) {
            return false;
        }
        this.gestureDetector.onTouchEvent(motionEvent);
        // The action is not masked, so secondary-pointer events match none of the branches and are
        // simply consumed.
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            this.lastRawY = motionEvent.getRawY();
        } else if (action != MotionEvent.ACTION_MOVE) {
            if (action == MotionEvent.ACTION_UP) {
                this.lastRawY = -1.0f;
            }
        } else if (this.lastRawY < 0.0f) {
            return false;
        } else {
            float rawY = motionEvent.getRawY();
            // e.g. lastRawY 500 and rawY 510 give deltaY -10, so subtitleLocation drops by one
            // step; an unchanged rawY leaves it as is.
            float deltaY = this.lastRawY - motionEvent.getRawY();
            if (deltaY < 0.0f) {
                this.subtitleView.subtitleLocation -= this.threshold;
            } else if (deltaY > 0.0f) {
                this.subtitleView.subtitleLocation += this.threshold;
            }
            if (this.subtitleView.subtitleLocation < 0) {
                this.subtitleView.subtitleLocation = 0;
            } else if (this.subtitleView.subtitleLocation > SettingConst.SUBTITLE_LOCATION_MAX) {
                this.subtitleView.subtitleLocation = SettingConst.SUBTITLE_LOCATION_MAX;
            }
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.subtitleView.getLayoutParams();
            marginLayoutParams.bottomMargin = this.subtitleView.subtitleLocation;
            this.subtitleView.setLayoutParams(marginLayoutParams);
            this.subtitleView.updateSubtitle(this.subtitleView.subtitleContent, this.subtitleView.subtitleStyle);
            this.lastRawY = rawY;
        }
        return true;
    }
}
