/*
 * Fills the eight view fields of a PlayerMovListAdapter.ViewHolder from its row view by resource
 * id and clears them again on unbind. Every lookup is required and type-checked, so a row layout
 * missing one of the ids fails as soon as the holder is created. The binding holds its target
 * until unbind, which can run only once.
 */
package video.videoplayer.hdplayer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;

public class PlayerMovListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private PlayerMovListAdapter.ViewHolder target;

    public PlayerMovListAdapter$ViewHolder_ViewBinding(PlayerMovListAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each call throws, naming the field in its message, if the id is not found in the row or
        // the found view is not of the given class.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvFormat = Utils.findRequiredViewAsType(source, R.id.tv_format, "field 'tvFormat'", TextView.class);
        target.tvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tvSize'", TextView.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
        target.ivThumb = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'ivThumb'", ImageView.class);
        target.ivThumbPlaying = Utils.findRequiredViewAsType(source, R.id.iv_thumb_playing, "field 'ivThumbPlaying'", ImageView.class);
        target.groupThumb = Utils.findRequiredViewAsType(source, R.id.group_thumb, "field 'groupThumb'", RelativeLayout.class);
        target.pbPlayed = Utils.findRequiredViewAsType(source, R.id.pb_played, "field 'pbPlayed'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        PlayerMovListAdapter.ViewHolder target = this.target;
        // The target is cleared before the fields, so a later second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvFormat = null;
        target.tvSize = null;
        target.tvDuration = null;
        target.ivThumb = null;
        target.ivThumbPlaying = null;
        target.groupThumb = null;
        target.pbPlayed = null;
    }
}
