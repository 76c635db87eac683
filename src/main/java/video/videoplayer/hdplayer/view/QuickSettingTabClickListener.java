package video.videoplayer.hdplayer.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards debounced tab clicks to the panel's shared onTabClick. The panel tells the tabs apart by
 * view id.
 */
class QuickSettingTabClickListener extends DebouncingOnClickListener {
    final QuickSettingView_ViewBinding binding;
    final QuickSettingView settingView;

    QuickSettingTabClickListener(QuickSettingView_ViewBinding _binding, QuickSettingView _view) {
        this.binding = _binding;
        this.settingView = _view;
    }

    @Override // butterknife.internal.DebouncingOnClickListener
    public void doClick(View view) {
        // All three tabs share this method and pass the tab that was clicked. A click inside the
        // debounce window is dropped, whichever tab gets it.
        this.settingView.onTabClick(view);
    }
}
