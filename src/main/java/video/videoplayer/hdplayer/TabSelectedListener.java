package video.videoplayer.hdplayer;

import android.support.design.widget.TabLayout;

import com.facebook.android.gms.ads.AdHelper;

/**
 * On tab selection, loads ads and moves the pager to the chosen tab.
 */
class TabSelectedListener implements TabLayout.c_2 {
    final HomeActivity activity;

    TabSelectedListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(TabLayout.f_2 tab) {

    }

    @Override
    public void b(TabLayout.f_2 tab) {
    }

    @Override
    public void c(TabLayout.f_2 tab) {
        AdHelper.loadAds(activity);

        // The guard stops a feedback loop with PageChangeListener, which selects tabs on page
        // change.
        if (activity.viewPager.getCurrentItem() != tab.c()) {
            activity.viewPager.setCurrentItem(tab.c(), true);
        }

    }
}
