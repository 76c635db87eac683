/*
 * Passes a click on a PlayerActivity view to PlayerActivity.onClick. The DebouncingOnClickListener
 * base drops further clicks until its debounce resets, so a quick double tap runs onClick once.
 */
package video.videoplayer.hdplayer.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class FitClickListener extends DebouncingOnClickListener {
  final PlayerActivity_ViewBinding binding;

  final PlayerActivity activity;

  FitClickListener(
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
