/*
 * Observes a Boolean subtitle edit-mode flag through a lifecycle Observer. The wasPlaying field is
 * the only state carried from a true notification to the next false one.
 */
package video.videoplayer.hdplayer.activity;

import android.arch.lifecycle.Observer;
import android.view.View;

import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.manager.PlaybackController;
import video.videoplayer.hdplayer.manager.SettingsManager;

// Pauses playback while the value is true and resumes it afterwards if it was playing before.
class SubtitleEditModeObserver implements Observer<Boolean> {
    private boolean wasPlaying;

    final PlayerActivity activity;

    SubtitleEditModeObserver(PlayerActivity activity) {
        this.activity = activity;
        this.wasPlaying = false;
    }

    @Override
    public void onChanged(Boolean editing) {
        if (editing) {
            // This is read before pause() is called, because pausing changes the state that is
            // checked here.
            this.wasPlaying = this.activity.player.getState() == PlaybackController.PlaybackState.PLAY;
            this.activity.onSubtitleEditStarted();
            this.activity.player.pause();
            return;
        }
        // On leaving edit mode, the editable subtitle view is hidden if the show-subtitle setting
        // is off.
        if (!SettingsManager.getInstance().getBoolean(this.activity.getString(R.string.setting_show_subtitle))) {
            this.activity.editableSubtitleView.setVisibility(View.GONE);
        }
        if (this.wasPlaying) {
            this.activity.player.play();
        }
    }
}
