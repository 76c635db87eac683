/*
 * Ties the popup seek bar to PopupPlayerService: user drags seek the player live, every progress
 * change rewrites the current-time label, and touch start and end are reported to the service,
 * with one more seek on release.
 */
package video.videoplayer.hdplayer.service;

import android.widget.SeekBar;

import video.videoplayer.hdplayer.util.FormatUtils;

class PopupSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PopupPlayerService playerService;

    PopupSeekBarListener(PopupPlayerService _service) {
        this.playerService = _service;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.playerService.player != null) {
            // Cast to long before multiplying, so progress 3000 gives 3,000,000,000 rather than an
            // int overflow.
            this.playerService.player.seekTo(((long) progress) * 1000 * 1000);
        }
        this.playerService.tvCurrent.setText(FormatUtils.formatDuration(progress * 1000));
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.playerService.onTrackingTouchStarted();
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.playerService.seekTo((((long) seekBar.getProgress()) * 1000) * 1000);
        this.playerService.onTrackingTouchStopped();
    }
}
