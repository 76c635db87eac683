/*
 * Extends the base setting binding with the row's checkbox. Base fields are bound before it, and
 * the checkbox is cleared before the base unbind runs.
 */
package video.videoplayer.hdplayer.adapter.holder;

import android.view.View;
import android.widget.CheckBox;

import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;

public class SettingCheckViewHolder_ViewBinding extends AbsSettingDetailViewHolder_ViewBinding {
  private SettingCheckViewHolder target;

  public SettingCheckViewHolder_ViewBinding(SettingCheckViewHolder target, View source) {
    // The base constructor binds title, subtitle and value first; it keeps its own private target.
    super(target, source);

    this.target = target;

    target.checkBox = Utils.findRequiredViewAsType(source, R.id.check, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    SettingCheckViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;

    // The parent's unbind has its own one-shot check, so it is called exactly once here.
    super.unbind();
  }
}
