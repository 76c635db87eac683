/*
 * Setting row holder that adds nothing to the base holder's bound text views.
 */
package video.videoplayer.hdplayer.adapter.holder;

import android.view.View;

public class SettingDetailViewHolder extends AbsSettingDetailViewHolder {

    public SettingDetailViewHolder(View itemView) {
        super(itemView);
    }
}
