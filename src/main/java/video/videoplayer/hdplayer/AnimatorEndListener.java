package video.videoplayer.hdplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import video.videoplayer.hdplayer.settings.AppSettings;

/**
 * Ends the first launch's splash once its fade-out has run: the splash goes away and the launch
 * is recorded, so later launches start without it.
 */
class AnimatorEndListener extends AnimatorListenerAdapter {
    final HomeActivity activity;

    AnimatorEndListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (activity.groupSplash != null) {
            activity.groupSplash.setVisibility(View.GONE);
        }
        AppSettings.setLastLaunchTime(System.currentTimeMillis());
    }
}
