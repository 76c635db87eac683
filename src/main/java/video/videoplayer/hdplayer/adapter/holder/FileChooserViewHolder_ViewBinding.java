/*
 * Binds a file-chooser row's icon and title views into its holder on construction and clears both
 * on unbind. A second unbind throws because the target reference is cleared on the first.
 */
package video.videoplayer.hdplayer.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;

public class FileChooserViewHolder_ViewBinding implements Unbinder {
  private FileChooserViewHolder target;

  public FileChooserViewHolder_ViewBinding(FileChooserViewHolder target, View source) {
    this.target = target;

    // Both ids must exist in the row layout with these view types, or construction throws.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    FileChooserViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.tvTitle = null;
  }
}
