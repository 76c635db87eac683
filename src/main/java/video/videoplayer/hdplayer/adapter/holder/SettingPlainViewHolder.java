package video.videoplayer.hdplayer.adapter.holder;

import android.view.View;

/**
 * Setting row holder using only the base holder's bound title, subtitle and value.
 */
public class SettingPlainViewHolder extends AbsSettingDetailViewHolder {
    public SettingPlainViewHolder(View itemView) {
        super(itemView);
    }
}
