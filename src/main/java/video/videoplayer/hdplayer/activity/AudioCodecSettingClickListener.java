/*
 * Passes a debounced click on to PlayerActivity.onClick together with the clicked view.
 */
package video.videoplayer.hdplayer.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AudioCodecSettingClickListener extends DebouncingOnClickListener {

    final PlayerActivity_ViewBinding binding;
    final PlayerActivity activity;

    AudioCodecSettingClickListener(PlayerActivity_ViewBinding binding, PlayerActivity activity) {

        this.binding = binding;
        this.activity = activity;
    }

    /**
     * Butter Knife's base class calls this only for clicks that it does not reject as quick
     * repeats.
     */
    @Override
    public void doClick(View view) {
        activity.onClick(view);
    }
}
