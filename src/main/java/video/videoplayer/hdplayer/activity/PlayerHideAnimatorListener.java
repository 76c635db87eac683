/*
 * When the controls' hide animation ends, reports this to PlayerActivity. It then removes itself
 * and clears the animator's target, so a reused animator neither calls back again nor keeps the
 * view.
 */
package video.videoplayer.hdplayer.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class PlayerHideAnimatorListener extends AnimatorListenerAdapter {
    final PlayerActivity activity;

    PlayerHideAnimatorListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.onControlsHidden();
        animation.removeListener(this);
        animation.setTarget(null);
    }
}
