/*
 * Forwards each click that passes the debouncing base class on the previous icon to
 * PlayerActivity.onClick, and keeps the binding that installed it.
 */
package video.videoplayer.hdplayer.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class PrevClickListener extends DebouncingOnClickListener {
  final PlayerActivity_ViewBinding binding;
  final PlayerActivity activity;

  PrevClickListener(
       PlayerActivity_ViewBinding binding,
      PlayerActivity activity) {
    this.binding = binding;
    this.activity = activity;
  }

  @Override
  public void doClick(View view) {
    activity.onClick(view);
  }
}
