/*
 * Runs on a global layout pass of the root view. It sets the playback control group's width by
 * orientation and repositions the controls. It then tells the activity that the playback layout is
 * ready.
 */
package video.videoplayer.hdplayer.activity;

import android.view.ViewTreeObserver;

import video.videoplayer.hdplayer.util.DensityUtils;
import video.videoplayer.hdplayer.util.DeviceUtils;

class PlaybackLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PlayerActivity activity;

    PlaybackLayoutListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        if (DeviceUtils.isPortrait()) {
            this.activity.groupPlayback.getLayoutParams().width = DensityUtils.dpToPx(130.0F);
        } else {
            this.activity.groupPlayback.getLayoutParams().width = DensityUtils.dpToPx(170.0F);
        }
        // The new width only takes effect once another layout pass runs.
        this.activity.groupPlayback.requestLayout();
        this.activity.invalidateControlsPosition(this.activity.layoutOrientation);
        // Unregistering here makes this a one-shot listener, so later layout passes do not resize
        // the group again.
        activity.root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.onPlaybackLayoutReady();
    }
}
