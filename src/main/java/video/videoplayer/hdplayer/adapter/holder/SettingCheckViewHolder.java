/*
 * Setting row with a checkbox, where a tap anywhere on the row is forwarded to the checkbox.
 */
package video.videoplayer.hdplayer.adapter.holder;

import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;

import video.videoplayer.hdplayer.R;

public class SettingCheckViewHolder extends AbsSettingDetailViewHolder {
    @BindView(R.id.check)
    public CheckBox checkBox;

    public SettingCheckViewHolder(View itemView) {
        super(itemView);

        // performClick toggles the box and fires its own listeners, so the row and the box act
        // alike.
        itemView.setOnClickListener(v -> checkBox.performClick());
    }
}
