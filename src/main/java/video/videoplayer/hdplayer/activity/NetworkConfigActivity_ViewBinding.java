package video.videoplayer.hdplayer.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;

/**
 * Binds the config screen's views; the encoding text and the save button call
 * NetworkConfigActivity.onClick through one debounced listener each.
 */
public class NetworkConfigActivity_ViewBinding implements Unbinder {
  private NetworkConfigActivity target;

  private View view_tv_encoding;

  private View view_btn_save;

  public NetworkConfigActivity_ViewBinding(final NetworkConfigActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.etTitle = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'etTitle'", EditText.class);
    target.etHost = Utils.findRequiredViewAsType(source, R.id.et_host, "field 'etHost'", EditText.class);
    target.etPort = Utils.findRequiredViewAsType(source, R.id.et_port, "field 'etPort'", EditText.class);
    target.etUser = Utils.findRequiredViewAsType(source, R.id.et_user, "field 'etUser'", EditText.class);
    target.etPw = Utils.findRequiredViewAsType(source, R.id.et_pw, "field 'etPw'", EditText.class);
    target.etPath = Utils.findRequiredViewAsType(source, R.id.et_path, "field 'etPath'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_encoding, "field 'tvEncoding' and method 'onClick'");
    target.tvEncoding = Utils.castView(view, R.id.tv_encoding, "field 'tvEncoding'", TextView.class);
    view_tv_encoding = view;
    view.setOnClickListener(new NetworkConfigClickListener(this, target));
    target.swPassive = Utils.findRequiredViewAsType(source, R.id.sw_passive, "field 'swPassive'", Switch.class);
    target.groupPassive = Utils.findRequiredView(source, R.id.group_passive, "field 'groupPassive'");
    target.groupAdvance = Utils.findRequiredView(source, R.id.group_advance, "field 'groupAdvance'");
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = view;
    view_btn_save = view;
    view.setOnClickListener(new NetworkConfigClickListener(this, target));
  }

  @Override
  public void unbind() {
    NetworkConfigActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.etTitle = null;
    target.etHost = null;
    target.etPort = null;
    target.etUser = null;
    target.etPw = null;
    target.etPath = null;
    target.tvEncoding = null;
    target.swPassive = null;
    target.groupPassive = null;
    target.groupAdvance = null;
    target.btnSave = null;

    view_tv_encoding.setOnClickListener(null);
    view_tv_encoding = null;
    view_btn_save.setOnClickListener(null);
    view_btn_save = null;
  }
}
