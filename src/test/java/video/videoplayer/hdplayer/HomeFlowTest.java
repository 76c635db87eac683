/*
 * Drives HomeActivity through its toolbar popups, splash, permission request, swipe refresh and
 * folder list, on videos generated under external storage. State is read back through the
 * activity's own fields, the popups Robolectric records, AppPreferences and the rows folderTitles
 * collects from the Local tab's list. TestApp.run between steps lets background scans and the main
 * looper catch up, so each check after a run assumes the work finished in that time.
 */
package video.videoplayer.hdplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

import video.videoplayer.hdplayer.fragment.BaseFileFragment.SortOrder;
import video.videoplayer.hdplayer.fragment.child.FileFragmentTest;
import video.videoplayer.hdplayer.manager.SettingsManager;
import video.videoplayer.hdplayer.model.VideoMetadata;

/** The home screen's flows: sort popup, splash, permission banner, pull-to-refresh, folders. */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    /** Toolbar "more", then "list" in the overflow popup; name sorts ascending, a second tap flips it. */
    @Test
    public void sortPopupOrdersListAndFlips() {
        File alpha = TestApp.makeVideo("Alpha/a.mp4", 1);
        // Backdating Alpha by a minute makes Beta the newer folder, so the default newest-first
        // order reads Beta, Alpha and differs from name order.
        alpha.setLastModified(alpha.lastModified() - 60_000);
        TestApp.makeVideo("Beta/b.mp4", 1);
        HomeActivity home = TestApp.startHome();
        assertEquals(List.of("Beta", "Alpha"), folderTitles(home)); // newest first by default

        home.onOptionsItemSelected(home.toolbar.getMenu().findItem(R.id.menu_more));
        PopupWindow overflow = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(overflow.isShowing());
        overflow.getContentView().findViewById(R.id.tv_list).performClick();
        // Tapping "list" dismisses the overflow and shows a separate sort popup, which becomes the
        // latest one.
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotSame(overflow, sort);
        assertFalse(overflow.isShowing());
        View byName = sort.getContentView().findViewById(R.id.group_sort_name);

        // The first tap on name picks NAMEASC; the next tap flips it to NAMEDESC.
        byName.performClick();
        TestApp.run(500);
        assertEquals(SortOrder.NAMEASC, AppPreferences.getSortType());
        assertEquals(List.of("Alpha", "Beta"), folderTitles(home));

        byName.performClick();
        TestApp.run(500);
        assertEquals(SortOrder.NAMEDESC, AppPreferences.getSortType());
        assertEquals(List.of("Beta", "Alpha"), folderTitles(home));
        // The name row's icon stays selected and the date one not, marking the active key.
        assertTrue(sort.getContentView().findViewById(R.id.iv_sort_name).isSelected());
        assertFalse(sort.getContentView().findViewById(R.id.iv_sort_date).isSelected());

        // a sort inside a folder also orders the folders that back shows
        FileFragmentTest.openFolder(home, "Alpha");
        // The popup is still open inside Alpha; this tap flips NAMEDESC back to NAMEASC, so after
        // two backs the folders read Alpha, Beta.
        byName.performClick();
        TestApp.run(500);
        home.onBackPressed(); // closes the popup
        home.onBackPressed();
        TestApp.run(500);
        assertEquals(List.of("Alpha", "Beta"), folderTitles(home));
    }

    /** The splash shows on the first launch and fades after the scan; a second start has none. */
    @Test
    public void splashOnFirstLaunchOnly() {
        HomeActivity first = TestApp.startHome();
        assertEquals(View.GONE, first.groupSplash.getVisibility());
        // A logo scaled to 2 shows the fade ran; the second start finds the splash already gone
        // and its logo still at scale 1 after two seconds.
        assertEquals(2f, first.ivLogo.getScaleX(), 0.01f); // the fade ran on a shown splash

        HomeActivity second = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, second.groupSplash.getVisibility());
        TestApp.run(2000);
        assertEquals(1f, second.ivLogo.getScaleX(), 0.01f);
    }

    /** A refusal keeps the banner and fades the splash; its button asks again; a grant lists the videos. */
    @Test
    public void refusedPermissionLeavesBanner() {
        TestApp.makeVideo("Movies/a.mp4", 1);
        // Built without granting storage, so setup is expected to ask for it with request code 1
        // and show the banner.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        View banner = home.findViewById(R.id.group_permission);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Two results because two permissions are requested; both refused.
        home.onRequestPermissionsResult(1, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TestApp.run(1000);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, home.groupSplash.getVisibility());

        home.findViewById(R.id.tv_req_permission).performClick();
        assertNotSame(asked, shadow.getLastRequestedPermission());
        // Granted in the shadow before the result is delivered, so the scan that follows can read
        // storage.
        TestApp.grantStorage();
        home.onRequestPermissionsResult(1, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // No run before this check: the banner is expected to hide within
        // onRequestPermissionsResult itself.
        assertEquals(View.GONE, banner.getVisibility());
        TestApp.run(2000);
        assertEquals(List.of("Movies"), folderTitles(home));
    }

    /** A pull rescans on the Local tab while setting_ptr is on; not on Network, nor with it off. */
    @Test
    public void pullToRefreshFollowsSetting() throws Exception {
        TestApp.makeVideo("Movies/a.mp4", 1);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        // Granted after building but before setup, so the activity is created with access and
        // shows no request.
        TestApp.grantStorage();
        HomeActivity home = controller.setup().get();
        TestApp.run(2000);
        SwipeRefreshLayout refresh = home.swipeRefreshLayout;
        assertTrue(refresh.isEnabled());

        // The new folder can only appear through a rescan, so its presence shows the pull worked.
        copy("Movies/a.mp4", "Clips/c.mp4");
        assertTrue(pull(refresh));
        TestApp.run(2000);
        assertFalse(refresh.isRefreshing());
        assertEquals(List.of("Clips", "Movies"), sorted(folderTitles(home)));

        // Tab 1 is Network, where refresh is off; back on Local, tab 0, it is on again.
        selectTab(home, 1);
        assertFalse(refresh.isEnabled());
        selectTab(home, 0);
        assertTrue(refresh.isEnabled());

        SettingsManager.getInstance().setBoolean(home.getString(R.string.setting_ptr), false);
        // Pause and resume are expected to pick up the changed setting; after that a tab
        // round-trip does not turn refresh back on either.
        controller.pause().resume();
        assertFalse(refresh.isEnabled());
        selectTab(home, 1);
        selectTab(home, 0);
        assertFalse(refresh.isEnabled());
        // With refresh off the drag starts nothing, so the copied Later folder stays unlisted.
        copy("Movies/a.mp4", "Later/l.mp4");
        assertFalse(pull(refresh));
        TestApp.run(2000);
        assertEquals(List.of("Clips", "Movies"), sorted(folderTitles(home)));
    }

    /** .nomedia folders (any case) are left out; a tap opens a folder's files, back returns. */
    @Test
    public void scanSkipsNoMediaAndFolderTapOpensFiles() throws Exception {
        TestApp.makeVideo("Movies/Holiday.mp4", 1);
        copy("Movies/Holiday.mp4", "Movies/Birthday.mp4");
        copy("Movies/Holiday.mp4", "Hidden/Secret.mp4");
        copy("Movies/Holiday.mp4", "Private/Other.mp4");
        File root = android.os.Environment.getExternalStorageDirectory();
        new File(root, "Hidden/.nomedia").createNewFile();
        // This marker is upper case, checking that .nomedia matches in any case.
        new File(root, "Private/.NOMEDIA").createNewFile();
        HomeActivity home = TestApp.startHome();
        assertEquals(List.of("Movies"), folderTitles(home));

        TestApp.rowOf(TestApp.findText(home, "Movies")).performClick();
        TestApp.run(500);
        assertNotNull(TestApp.findText(home, "Holiday"));
        assertNotNull(TestApp.findText(home, "Birthday"));
        // Inside a folder no row counts for folderTitles, and the action bar shows the folder
        // name.
        assertEquals(List.of(), folderTitles(home));
        assertEquals("Movies", home.getSupportActionBar().getTitle().toString());

        home.onBackPressed();
        TestApp.run(500);
        assertEquals(List.of("Movies"), folderTitles(home));
        assertNull(TestApp.findText(home, "Holiday"));
        assertEquals(home.getString(R.string.app_name), home.getSupportActionBar().getTitle().toString());
    }

    /** Made anew from saved state (a rotation, say), the home screen still opens a folder as its top panel. */
    @Test
    public void recreatedHomeOpensFolder() {
        TestApp.makeVideo("Movies/Holiday.mp4", 1);
        ActivityController<HomeActivity> controller = TestApp.startHomeController();
        controller.recreate();
        HomeActivity home = controller.get();
        // After recreate the scan runs again, so this waits up to 15 seconds for the folder
        // instead of a fixed time.
        assertTrue("scanned", TestApp.waitFor(() -> TestApp.findText(home, "Movies") != null, 15000));
        TestApp.rowOf(TestApp.findText(home, "Movies")).performClick();
        TestApp.run(500);
        assertEquals("Movies", home.getSupportActionBar().getTitle().toString());
        home.onBackPressed();
        TestApp.run(500);
        assertEquals(List.of("Movies"), folderTitles(home));
    }

    // ---- helpers

    static List<String> folderTitles(HomeActivity home) {
        // Takes the fragment at the Local tab's index from the pager adapter, whatever position
        // that is.
        RecyclerView list = home.pagerAdapter.getItem(home.pagerAdapter.findLocalTabIndex())
                .getView().findViewById(R.id.rv_list);
        // The layout manager's children leave out rows still fading out after a change.
        RecyclerView.LayoutManager rows = list.getLayoutManager();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tv_title);
            // Only rows tagged with a VideoMetadata whose title is shown are counted.
            if (rows.getChildAt(i).getTag() instanceof VideoMetadata && title.isShown()) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        // A null comparator sorts by natural String order; the copy leaves the caller's list
        // unchanged.
        copy.sort(null);
        return copy;
    }

    private static void copy(String from, String to) {
        File root = android.os.Environment.getExternalStorageDirectory();
        File target = new File(root, to);
        target.getParentFile().mkdirs();
        try {
            // Files.copy throws if the target exists, so each target path can be used once per
            // test; failures surface as IllegalStateException.
            Files.copy(new File(root, from).toPath(), target.toPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void selectTab(HomeActivity home, int index) {
        TabLayout tabs = home.findViewById(R.id.group_tab);
        ((View) ((ViewGroup) tabs.getChildAt(0)).getChildAt(index)).performClick();
        TestApp.run(1000);
    }

    /** A finger dragged down the list from its top; whether it started a refresh. */
    private static boolean pull(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // Down at y 10, then 40 moves 20 px apart down to 800 with times advancing alike, then up
        // at 800: a 790 px drag from near the top.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, 800, 0));
        // False when the drag did not start a refresh, as when the layout is disabled.
        if (!layout.isRefreshing()) {
            return false;
        }
        // Robolectric's view animation runner never calls View.onAnimationEnd, which Android calls
        // on the spinner when it has moved into place; the refresh listener is notified from there.
        TestApp.run(500);
        // The layout's second child is taken as the spinner; its public onAnimationEnd is found
        // and invoked by reflection.
        View spinner = layout.getChildAt(1);
        Method end = spinner.getClass().getMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        return true;
    }
}
