/*
 * Links the seek bar to PlayerActivity. It updates the three time labels, seeks the player while
 * the user drags, and shows the change from where the drag started.
 */
package video.videoplayer.hdplayer.activity;

import android.widget.SeekBar;

import video.videoplayer.hdplayer.util.FormatUtils;

class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlayerActivity activity;

    PlayerSeekBarListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes made by the user seek the player. Progress set by code still updates the
        // labels below. Progress 90 seeks to 90,000,000 and is formatted from 90,000.
        if (fromUser) {
            activity.player.seekTo(progress * 1000L * 1000L);
        }
        String text = FormatUtils.formatDuration(progress * 1000L);
        activity.tvCurrent.setText(text);
        activity.tvCurrentSimple.setText(text);
        activity.tvCenterCurrent.setText(text);

        // The delta also shows during a seek that the activity marks as gestureSeeking. Starting
        // at 30 and moving to 45 shows +15.
        if (fromUser || activity.gestureSeeking) {
            activity.showSeekDelta(progress - activity.seekStartProgress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.beginSeekTracking();
        // The starting progress is stored after beginSeekTracking so that onProgressChanged can
        // work out the delta.
        activity.seekStartProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.finishSeek(seekBar.getProgress() * 1000L * 1000L);
        activity.resumeAfterSeek();
        activity.updateControls();
        // Resetting to 0 after the seek is applied means a later delta is measured from zero until
        // the next drag begins.
        activity.seekStartProgress = 0;
    }
}
