/*
 * On animation end, calls the service's onAnimationFinished, then removes itself from the animator
 * and clears the animator's target, and only after that calls afterAnimationFinished.
 */
package video.videoplayer.hdplayer.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class PopupAnimatorEndListener extends AnimatorListenerAdapter {
    final PopupPlayerService playerService;

    PopupAnimatorEndListener(PopupPlayerService _service) {
        this.playerService = _service;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animation) {
        this.playerService.onAnimationFinished();
        animation.removeListener(this);
        animation.setTarget(null);
        this.playerService.afterAnimationFinished();
    }
}
