/*
 * Supplies the pager's three tabs, Folder, Network and Setting, in reverse order when the app is
 * right-to-left. Fragments are created lazily and cached by position, and instantiateItem
 * overwrites the cache with the fragment the pager actually shows. Index lookups match tab titles
 * against string resources. Other helpers pop or inspect the current tab's child back stack and
 * ask every cached fragment to refresh its ads.
 */
package video.videoplayer.hdplayer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.contract.ControlPanel;
import video.videoplayer.hdplayer.fragment.FolderFragment;
import video.videoplayer.hdplayer.fragment.NetworkFragment;
import video.videoplayer.hdplayer.fragment.SettingFragment;
import video.videoplayer.hdplayer.logging.Logger;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    /**
     * Position to fragment, filled both by getItem and by instantiateItem, so other methods reach
     * the shown fragments.
     */
    private Map<Integer, Fragment> fragmentCache = new HashMap<>();

    public TabPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // For a position other than 0, 1 or 2, neither switch assigns a fragment, so null is
        // cached and returned.
        Fragment fragment = fragmentCache.get(position);
        if (fragment == null) {
            // Under right-to-left the order is mirrored, so Setting is at 0 and Folder at 2.
            if (MyApplication.getInstance().isRtl()) {
                switch (position) {
                    case 0:
                        fragment = SettingFragment.newInstance();
                        break;
                    case 1:
                        fragment = NetworkFragment.newInstance();
                        break;
                    case 2:
                        fragment = FolderFragment.newInstance(false);
                        break;
                }
            } else {
                switch (position) {
                    case 0:
                        fragment = FolderFragment.newInstance(false);
                        break;
                    case 1:
                        fragment = NetworkFragment.newInstance();
                        break;
                    case 2:
                        fragment = SettingFragment.newInstance();
                        break;
                }
            }

            fragmentCache.put(position, fragment);
        }

        return fragment;
    }

    /**
     * Returns the first title equal to the network string, ignoring case, or 0 when none matches,
     * which looks the same as a match at 0.
     */
    public int findNetworkTabIndex() {
        for (int i = 0; i < titles.length; i++) {
            if (titles[i].equalsIgnoreCase(
                    MyApplication.getInstance().getString(R.string.tab_network))) {
                return i;
            }
        }

        return 0;
    }

    public int findSettingTabIndex() {
        for (int i = 0; i < titles.length; i++) {
            if (titles[i].equalsIgnoreCase(
                    MyApplication.getInstance().getString(R.string.tab_setting))) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Pops the current tab fragment's child back stack at once. The result is true only if
     * something was popped, and any exception is logged and reported as false.
     */
    public boolean popBackStack(int currentTabIndex) {
        boolean result;

        try {
            result = getItem(currentTabIndex).getChildFragmentManager().popBackStackImmediate();
        } catch (Exception ex) {
            Logger.logException(ex);
            result = false;
        }

        return result;
    }

    /**
     * Caches the fragment the pager shows, which after the activity is recreated is the one
     * restored with it rather than the one getItem made.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    private boolean hasChildFragments(Fragment fragment) {
        return fragment.getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * Returns null when the tab fragment is not attached to a host. When its child back stack is
     * not empty, the last fragment in its child list is returned in its place.
     */
    public Fragment getTopFragment(int currentTabIndex) {
        Fragment fragment = getItem(currentTabIndex);
        if (fragment == null || fragment.getHost() == null) {
            return null;
        }

        if (hasChildFragments(fragment)) {
            List<Fragment> childFragments = fragment.getChildFragmentManager().getFragments();
            fragment = childFragments.get(childFragments.size() - 1);
        }

        return fragment;
    }

    /**
     * Every non-null cached fragment must implement ControlPanel, or the cast throws
     * ClassCastException.
     */
    public void refreshAll() {
        for (Fragment item : fragmentCache.values()) {
            if (item != null) {
                ((ControlPanel) item).refreshAds();
            }
        }
    }

    /**
     * Same lookup as the other index finders, against the local tab string, with 0 returned when
     * no title matches.
     */
    public int findLocalTabIndex() {
        for (int i = 0; i < titles.length; i++) {
            if (titles[i].equalsIgnoreCase(
                    MyApplication.getInstance().getString(R.string.tab_local))) {
                return i;
            }
        }

        return 0;
    }
}
