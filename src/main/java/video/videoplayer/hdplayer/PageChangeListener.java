/*
 * Keeps the home screen's tab strip, action bar, options menu, pull-to-refresh and the shown
 * fragment in step with the pager. When a page is selected it selects the matching tab if needed,
 * refreshes the bar and menu, and notifies the page's fragment. Scroll state decides whether
 * swipe-to-refresh may be active.
 */
package video.videoplayer.hdplayer;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import video.videoplayer.hdplayer.contract.ControlPanel;
import video.videoplayer.hdplayer.manager.SettingsManager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final HomeActivity activity;

    PageChangeListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is idle. Pull-to-refresh is re-enabled only when the setting is on and the
        // current item is the local tab; any other state disables it so drags don't trigger a
        // refresh.
        if (state == 0) {
            if (activity.viewPager.getCurrentItem() == activity.pagerAdapter.findLocalTabIndex()) {
                if (SettingsManager.getInstance().getBoolean(activity.getString(R.string.setting_ptr))) {
                    activity.swipeRefreshLayout.setEnabled(true);
                }
            }
        } else {
            activity.swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selects the tab only when it differs. The tab listener likewise moves the pager only
        // when positions differ, so the two listeners do not call each other endlessly.
        if (activity.groupTab.getSelectedTabPosition() != position) {
            TabLayout.Tab tab = activity.groupTab.getTabAt(position);
            if (tab == null) {
                return;
            }
            tab.select();
        }
        activity.updateActionBar();
        activity.invalidateOptionsMenu();

        Fragment fragment = activity.pagerAdapter.getItem(position);
        if (fragment != null) {
            // Every fragment from the adapter must implement ControlPanel, or this cast throws
            // ClassCastException.
            ControlPanel panel = (ControlPanel) fragment;
            panel.onPageShown();
        }
    }
}
