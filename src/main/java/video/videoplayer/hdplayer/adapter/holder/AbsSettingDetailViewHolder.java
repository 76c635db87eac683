/*
 * Base RecyclerView holder for setting rows. It binds the shared title, subtitle and value text
 * views at construction, so every subclass gets them.
 */
package video.videoplayer.hdplayer.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import video.videoplayer.hdplayer.R;

public abstract class AbsSettingDetailViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.tv_sub)
    public TextView tvSub;
    @BindView(R.id.tv_value)
    public TextView tvValue;

    AbsSettingDetailViewHolder(View view) {
        super(view);
        // The binding is looked up by this object's runtime class, so a subclass's own bound
        // fields are filled here too.
        ButterKnife.bind(this, view);
    }
}
