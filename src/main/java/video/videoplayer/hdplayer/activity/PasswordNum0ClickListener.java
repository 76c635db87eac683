/*
 * Passes a click on a PasswordActivity view to PasswordActivity.onClick. The
 * DebouncingOnClickListener base drops further clicks until its debounce resets, so a quick double
 * tap runs onClick only once.
 */
package video.videoplayer.hdplayer.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class PasswordNum0ClickListener extends DebouncingOnClickListener {
  final PasswordActivity_ViewBinding binding;

  final PasswordActivity activity;

  PasswordNum0ClickListener(
      PasswordActivity_ViewBinding binding,
      PasswordActivity activity) {
    this.binding = binding;
    this.activity = activity;
  }

  @Override
  public void doClick(View view) {
    activity.onClick(view);
  }
}
