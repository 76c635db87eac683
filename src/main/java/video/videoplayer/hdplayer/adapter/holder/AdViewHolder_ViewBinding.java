/*
 * Wires an ad row's views into its holder. A single layout carries two parallel sets: a Facebook
 * native ad layout, with its choices group, media view, title, call-action button and container,
 * and an AdMob unified native ad view with its own image, button and title. Both sets are bound
 * together, so the inflated layout must contain every id even when only one network's ad is shown.
 * Unbind clears all ten fields and may run only once.
 */
package video.videoplayer.hdplayer.adapter.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import video.videoplayer.hdplayer.R;

public class AdViewHolder_ViewBinding implements Unbinder {
  private AdViewHolder target;

  public AdViewHolder_ViewBinding(AdViewHolder target, View source) {
    this.target = target;

    // A missing id or mismatched view class throws right away, naming the field in the message.
    target.fbNativeAdLayout = Utils.findRequiredViewAsType(source, R.id.fab_native_ad_layout, "field 'fbNativeAdLayout'", NativeAdLayout.class);
    target.groupChoices = Utils.findRequiredViewAsType(source, R.id.group_choices, "field 'groupChoices'", LinearLayout.class);
    target.mediaView = Utils.findRequiredViewAsType(source, R.id.media, "field 'mediaView'", MediaView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.btnCallAction = Utils.findRequiredViewAsType(source, R.id.btn_call_action, "field 'btnCallAction'", Button.class);
    target.groupFb = Utils.findRequiredViewAsType(source, R.id.group_fb, "field 'groupFb'", RelativeLayout.class);
    // The AdMob container must really be a UnifiedNativeAdView, not a plain layout, or this cast
    // check fails.
    target.groupAdmob = Utils.findRequiredViewAsType(source, R.id.group_admob, "field 'groupAdmob'", UnifiedNativeAdView.class);
    target.mediaAdmob = Utils.findRequiredViewAsType(source, R.id.admob_media, "field 'mediaAdmob'", ImageView.class);
    target.btnAdmobCallAction = Utils.findRequiredViewAsType(source, R.id.btn_admob_call_action, "field 'btnAdmobCallAction'", Button.class);
    target.tvAdmobTitle = Utils.findRequiredViewAsType(source, R.id.tv_admob_title, "field 'tvAdmobTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    AdViewHolder target = this.target;
    // Unbind is one-shot: the target is cleared immediately after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view reference lets the holder drop its hold on the inflated views.
    target.fbNativeAdLayout = null;
    target.groupChoices = null;
    target.mediaView = null;
    target.tvTitle = null;
    target.btnCallAction = null;
    target.groupFb = null;
    target.groupAdmob = null;
    target.mediaAdmob = null;
    target.btnAdmobCallAction = null;
    target.tvAdmobTitle = null;
  }
}
