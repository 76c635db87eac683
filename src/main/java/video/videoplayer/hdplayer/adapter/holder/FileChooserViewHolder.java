package video.videoplayer.hdplayer.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import video.videoplayer.hdplayer.R;

/**
 * One row of the file chooser: an icon for the entry's kind and its name.
 */
public class FileChooserViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.iv_icon) public ImageView ivIcon;
    @BindView(R.id.tv_title) public TextView tvTitle;

    public FileChooserViewHolder(View itemView) {
        super(itemView);
        // ButterKnife fills both public fields here, and it fails if the row layout lacks either
        // id.
        ButterKnife.bind(this, itemView);
    }
}
