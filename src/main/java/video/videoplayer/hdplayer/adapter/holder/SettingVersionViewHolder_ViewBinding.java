/*
 * Binds a version row's current-version text, new-version text and update button into its holder,
 * and clears them on unbind. Unbind may run only once per binding.
 */
package video.videoplayer.hdplayer.adapter.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;

public class SettingVersionViewHolder_ViewBinding implements Unbinder {
  private SettingVersionViewHolder target;

  public SettingVersionViewHolder_ViewBinding(SettingVersionViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another class, so the row layout
    // must define all three.
    target.tvCurrent = Utils.findRequiredViewAsType(source, R.id.tv_current_version, "field 'tvCurrent'", TextView.class);
    target.tvNew = Utils.findRequiredViewAsType(source, R.id.tv_new_version, "field 'tvNew'", TextView.class);
    target.btnUpdate = Utils.findRequiredViewAsType(source, R.id.btn_update, "field 'btnUpdate'", Button.class);
  }

  @Override
  public void unbind() {
    SettingVersionViewHolder target = this.target;
    // The target is cleared next, so repeated unbinds are caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCurrent = null;
    target.tvNew = null;
    target.btnUpdate = null;
  }
}
