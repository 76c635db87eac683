/*
 * Fills a setting holder's title, subtitle and value fields from the row view when constructed,
 * and clears them again on unbind.
 */
package video.videoplayer.hdplayer.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;

public class AbsSettingDetailViewHolder_ViewBinding implements Unbinder {
  private AbsSettingDetailViewHolder target;

  public AbsSettingDetailViewHolder_ViewBinding(AbsSettingDetailViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the row layout or the view there is not a
    // TextView, so the layout must contain all three.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSub = Utils.findRequiredViewAsType(source, R.id.tv_sub, "field 'tvSub'", TextView.class);
    target.tvValue = Utils.findRequiredViewAsType(source, R.id.tv_value, "field 'tvValue'", TextView.class);
  }

  @Override
  public void unbind() {
    AbsSettingDetailViewHolder target = this.target;
    // The target is nulled right after this check, so a second unbind fails here instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSub = null;
    target.tvValue = null;
  }
}
