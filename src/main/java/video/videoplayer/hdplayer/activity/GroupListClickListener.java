/*
 * Forwards each click that passes the debouncing base class on the list group container to
 * PlayerActivity.onClick, and keeps the binding that installed it.
 */
package video.videoplayer.hdplayer.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class GroupListClickListener extends DebouncingOnClickListener {
  final PlayerActivity_ViewBinding binding;
  final PlayerActivity activity;

  GroupListClickListener(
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
