package video.videoplayer.hdplayer.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import video.videoplayer.hdplayer.R;

/**
 * Version row: the running version, the newest known one and the update button. It has no title,
 * sub or value views, so it does not extend AbsSettingDetailViewHolder.
 */
public class SettingVersionViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.tv_current_version)
    public TextView tvCurrent;
    @BindView(R.id.tv_new_version)
    public TextView tvNew;
    /**
     * SettingDetailAdapter sets the enabled state and the click handler on every bind.
     */
    @BindView(R.id.btn_update)
    public Button btnUpdate;

    public SettingVersionViewHolder(View itemView) {
        super(itemView);
        // Binding fails if item_setting_version_row lacks any of the three ids.
        ButterKnife.bind(this, itemView);
    }
}
