/*
 * Converts a seek bar position into a playback speed and shows it on a label. Zero, normalProgress
 * and the bar's maximum are pinned to 0.5x, 1.0x and 3x. Other positions map linearly: 0.5x to
 * 1.0x below normalProgress, and upward from 1.0x above it. Each change writes the rounded speed
 * as text with an x suffix and as the label's tag; touch start and stop do nothing.
 */
package video.videoplayer.hdplayer.adapter.setting;

import android.widget.SeekBar;
import android.widget.TextView;

class PlaybackSpeedListener implements SeekBar.OnSeekBarChangeListener {
    final int normalProgress;
    final TextView label;
    final SettingDetailAdapter owner;

    PlaybackSpeedListener(SettingDetailAdapter owner, int normalProgress, TextView label) {
        this.owner = owner;
        this.normalProgress = normalProgress;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float res;

        // For speed = 1f, seekbar showing 'normalProgress'
        // seekbar progress:    0    -    normalProgress    -        max
        // playback speed:      0.5  -    1.0               -        3.0

        if (progress == normalProgress) {
            res = 1.0f;
        } else if (progress == 0) {
            res = 0.5f;
        } else if (progress == seekBar.getMax()) {
            res = 3f;
        } else {
            if (progress < normalProgress) {
                float left = normalProgress - 0;
                float right = normalProgress - progress;
                // Example with normalProgress 50 and progress 25: 1 - 0.5/50*25 = 0.75.
                res = 1f - (0.5f / left * right);
            } else {
                float left = normalProgress;
                float right = progress - normalProgress;
                // Example with normalProgress 50 and progress 75: 1 + 2/50*25 = 2.0.
                res = 1f + (2f / left * right);
            }
        }

        // Rounds to two decimals, for example 1.2345 becomes round(123.45) = 123, then 1.23; the
        // float division keeps the fraction.
        res = (float) Math.round(res * 100) / 100;
        label.setText(res + "x");
        // The tag stores the speed as a boxed Float next to the text.
        label.setTag(res);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
