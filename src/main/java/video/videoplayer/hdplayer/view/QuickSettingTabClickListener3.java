package video.videoplayer.hdplayer.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Same forwarding as QuickSettingTabClickListener, kept as a separate instance for another tab.
 */
class QuickSettingTabClickListener3 extends DebouncingOnClickListener {
    final QuickSettingView_ViewBinding binding;
    final QuickSettingView settingView;

    QuickSettingTabClickListener3(QuickSettingView_ViewBinding _binding, QuickSettingView _view) {
        this.binding = _binding;
        this.settingView = _view;
    }

    @Override // butterknife.internal.DebouncingOnClickListener
    public void doClick(View view) {
        this.settingView.onTabClick(view);
    }
}
