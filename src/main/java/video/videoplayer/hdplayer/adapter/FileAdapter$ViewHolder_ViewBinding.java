/*
 * Wires a FileAdapter.ViewHolder to its row layout and releases it again, following ButterKnife's
 * Unbinder contract. The constructor looks up each required child view of the row by id and stores
 * it in the matching holder field. unbind sets every field back to null and drops the target, so a
 * holder can be bound once and released once.
 */
package video.videoplayer.hdplayer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;

public class FileAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FileAdapter.ViewHolder target;

  /**
   * Each lookup is checked against the expected class. The quoted field name is only text that
   * describes the field if the view is missing or of another type.
   */
  public FileAdapter$ViewHolder_ViewBinding(FileAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivThumb = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'ivThumb'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvFormat = Utils.findRequiredViewAsType(source, R.id.tv_format, "field 'tvFormat'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tvSize'", TextView.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'ivCheck'", ImageView.class);
    // groupChecked is taken as a plain View, so no type is checked for it.
    target.groupChecked = Utils.findRequiredView(source, R.id.group_checked, "field 'groupChecked'");
    target.pbPlayed = Utils.findRequiredViewAsType(source, R.id.pb_played, "field 'pbPlayed'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FileAdapter.ViewHolder target = this.target;
    // Because target is cleared just below, a second unbind finds null here and throws instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivThumb = null;
    target.tvTitle = null;
    target.tvFormat = null;
    target.tvDuration = null;
    target.tvSize = null;
    target.tvSubtitle = null;
    target.ivCheck = null;
    target.groupChecked = null;
    target.pbPlayed = null;
  }
}
