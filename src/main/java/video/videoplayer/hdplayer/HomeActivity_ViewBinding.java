/*
 * Binds the home screen's views to fields on the activity by resource id, and clears those fields
 * again on unbind.
 */
package video.videoplayer.hdplayer;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.view.CustomViewPager;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target) {
    // Uses the window's decor view as the root that the ids are searched under.
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from the layout or the view has another
    // type. The quoted field name appears in that error.
    target.groupSplash = Utils.findRequiredViewAsType(source, R.id.group_splash, "field 'groupSplash'", RelativeLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", CustomViewPager.class);
    target.groupTab = Utils.findRequiredViewAsType(source, R.id.group_tab, "field 'groupTab'", TabLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pbLoading'", ProgressBar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.groupPermission = Utils.findRequiredViewAsType(source, R.id.group_permission, "field 'groupPermission'", ViewGroup.class);
    target.tvReqPermission = Utils.findRequiredViewAsType(source, R.id.tv_req_permission, "field 'tvReqPermission'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // Unbinding twice fails here, because the target reference is cleared before the fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupSplash = null;
    target.viewPager = null;
    target.groupTab = null;
    target.toolbar = null;
    target.ivLogo = null;
    target.pbLoading = null;
    target.swipeRefreshLayout = null;
    target.groupPermission = null;
    target.tvReqPermission = null;
  }
}
