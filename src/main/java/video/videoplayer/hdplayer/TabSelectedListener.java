/*
 * Requests ads through AdHelper on every tab selection and moves the pager to the chosen tab,
 * animating the change.
 */
package video.videoplayer.hdplayer;

import android.support.design.widget.TabLayout;

import com.facebook.android.gms.ads.AdHelper;

class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    final HomeActivity activity;

    TabSelectedListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        AdHelper.loadAds(activity);

        // Skipped when the pager is already there, e.g. when the page listener selected this tab
        // in response to a swipe.
        if (activity.viewPager.getCurrentItem() != tab.getPosition()) {
            activity.viewPager.setCurrentItem(tab.getPosition(), true);
        }

    }
}
