/*
 * Passes a click on a NetworkConfigActivity view to NetworkConfigActivity.onClick. The
 * DebouncingOnClickListener base drops further clicks until its debounce resets, so a quick double
 * tap runs onClick once.
 */
package video.videoplayer.hdplayer.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class NetworkConfigClickListener extends DebouncingOnClickListener {
  final NetworkConfigActivity_ViewBinding binding;

  final NetworkConfigActivity activity;

  NetworkConfigClickListener(
      NetworkConfigActivity_ViewBinding binding,
      NetworkConfigActivity activity) {
    this.binding = binding;
    this.activity = activity;
  }

  @Override
  public void doClick(View view) {
    activity.onClick(view);
  }
}
