/*
 * Connects PasswordActivity to its layout. The constructor looks up the toolbar, four dot views
 * and the message text by id and writes them into the activity's fields. It also gives each keypad
 * key, ten digits and delete, its own click listener, and each listener holds this binding and the
 * activity. unbind undoes all of it and may run only once.
 */
package video.videoplayer.hdplayer.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;

public class PasswordActivity_ViewBinding implements Unbinder {
  /**
   * This is the activity whose fields get filled in. It is set to null by unbind, and that is how
   * a repeated unbind is detected.
   */
  private PasswordActivity target;

  /**
   * Each key view is held here only so unbind can remove the listener set on it, because the
   * activity has no field for these keys.
   */
  private View viewNum0;

  private View viewNum1;

  private View viewNum2;

  private View viewNum3;

  private View viewNum4;

  private View viewNum5;

  private View viewNum6;

  private View viewNum7;

  private View viewNum8;

  private View viewNum9;

  private View viewNumDel;

  /**
   * Lookups start from the window's decor view, so the activity's content view must already be set
   * or every required lookup throws.
   */
  public PasswordActivity_ViewBinding(PasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * If an id is missing from source, or the toolbar or message view has the wrong type, the Utils
   * lookup throws IllegalStateException using the quoted description. A layout that lacks any of
   * these ids therefore fails here at construction, not later when the view is used.
   */
  public PasswordActivity_ViewBinding(final PasswordActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.dot1 = Utils.findRequiredView(source, R.id.dot_1, "field 'dot1'");
    target.dot2 = Utils.findRequiredView(source, R.id.dot_2, "field 'dot2'");
    target.dot3 = Utils.findRequiredView(source, R.id.dot_3, "field 'dot3'");
    target.dot4 = Utils.findRequiredView(source, R.id.dot_4, "field 'dot4'");
    target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'tvMsg'", TextView.class);
    // This one local is reused for every key, so each view is copied into its matching field
    // before the next lookup overwrites it.
    View view;
    view = Utils.findRequiredView(source, R.id.num_0, "method 'onClick'");
    viewNum0 = view;
    view.setOnClickListener(new PasswordNum0ClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.num_1, "method 'onClick'");
    viewNum1 = view;
    view.setOnClickListener(new PasswordNum1ClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.num_2, "method 'onClick'");
    viewNum2 = view;
    view.setOnClickListener(new PasswordNum2ClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.num_3, "method 'onClick'");
    viewNum3 = view;
    view.setOnClickListener(new PasswordNum3ClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.num_4, "method 'onClick'");
    viewNum4 = view;
    view.setOnClickListener(new PasswordNum4ClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.num_5, "method 'onClick'");
    viewNum5 = view;
    view.setOnClickListener(new PasswordNum5ClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.num_6, "method 'onClick'");
    viewNum6 = view;
    view.setOnClickListener(new PasswordNum6ClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.num_7, "method 'onClick'");
    viewNum7 = view;
    view.setOnClickListener(new PasswordNum7ClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.num_8, "method 'onClick'");
    viewNum8 = view;
    view.setOnClickListener(new PasswordNum8ClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.num_9, "method 'onClick'");
    viewNum9 = view;
    view.setOnClickListener(new PasswordNum9ClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.num_del, "method 'onClick'");
    viewNumDel = view;
    view.setOnClickListener(new PasswordDeleteClickListener(this, target));
  }

  @Override
  public void unbind() {
    PasswordActivity target = this.target;
    // target is cleared before anything else. A second call therefore throws here instead of
    // calling setOnClickListener on key fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.dot1 = null;
    target.dot2 = null;
    target.dot3 = null;
    target.dot4 = null;
    target.tvMsg = null;

    // Removing each listener drops that listener's references to this binding and the activity,
    // which matters because the key views may outlive this binding.
    viewNum0.setOnClickListener(null);
    viewNum0 = null;
    viewNum1.setOnClickListener(null);
    viewNum1 = null;
    viewNum2.setOnClickListener(null);
    viewNum2 = null;
    viewNum3.setOnClickListener(null);
    viewNum3 = null;
    viewNum4.setOnClickListener(null);
    viewNum4 = null;
    viewNum5.setOnClickListener(null);
    viewNum5 = null;
    viewNum6.setOnClickListener(null);
    viewNum6 = null;
    viewNum7.setOnClickListener(null);
    viewNum7 = null;
    viewNum8.setOnClickListener(null);
    viewNum8 = null;
    viewNum9.setOnClickListener(null);
    viewNum9 = null;
    viewNumDel.setOnClickListener(null);
    viewNumDel = null;
  }
}
