/*
 * Wires a FolderAdapter.ViewHolder to its folder row layout and releases it again, following
 * ButterKnife's Unbinder contract. The constructor finds each required child view by id, checks
 * its class where one is given, and stores it in the holder. unbind nulls every field and drops
 * the target.
 */
package video.videoplayer.hdplayer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;

public class FolderAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FolderAdapter.ViewHolder target;

  public FolderAdapter$ViewHolder_ViewBinding(FolderAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.ivThumb = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'ivThumb'", ImageView.class);
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'ivCheck'", ImageView.class);
    target.groupChecked = Utils.findRequiredView(source, R.id.group_checked, "field 'groupChecked'");
    // groupAd is checked as a ViewGroup, while groupChecked and groupList stay plain Views.
    target.groupAd = Utils.findRequiredViewAsType(source, R.id.group_ad, "field 'groupAd'", ViewGroup.class);
    target.groupList = Utils.findRequiredView(source, R.id.group_list, "field 'groupList'");
  }

  @Override
  public void unbind() {
    FolderAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvCount = null;
    target.ivThumb = null;
    target.ivCheck = null;
    target.groupChecked = null;
    target.groupAd = null;
    target.groupList = null;
  }
}
