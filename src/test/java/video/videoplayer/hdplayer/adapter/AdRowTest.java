/*
 * Checks where the home screen's folder and file lists put ad rows and which ad network fills
 * them. It also checks that an ad set read from the Firebase database is stored at one start and
 * applied at the next. shownList finds the visible list by walking the view tree. adRows scrolls
 * to each row of view type 1, asserts that it is a visible AdViewHolder with ad text, and collects
 * its position. adSetChoosesTheNetworks points the database at a temporary JSON file, and
 * clearData removes that system property after every test.
 */
package video.videoplayer.hdplayer.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;


import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.HomeActivity;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.TestApp;
import video.videoplayer.hdplayer.adapter.holder.AdViewHolder;
import video.videoplayer.hdplayer.model.AdSetModel;

/** The local lists get ad rows, filled by the ad network. */
@RunWith(RobolectricTestRunner.class)
public class AdRowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearData() {
        System.clearProperty(FirebaseDatabase.DATA_PROPERTY);
    }

    /**
     * A depth-first search that returns the first shown RecyclerView in child order, or null when
     * none is shown.
     */
    private static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The positions of ad rows, each checked to show the network's ad. */
    private static String adRows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 1) {
                // Scrolling to the row makes the list bind its holder. The wait gives the ad time
                // to fill it before it is checked.
                list.scrollToPosition(i);
                TestApp.run(500);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                assertTrue(holder instanceof AdViewHolder);
                assertEquals(View.VISIBLE, holder.itemView.getVisibility());
                // The AdMob stand-in's headline or the Audience Network one's advertiser.
                assertTrue(TestApp.findText(holder.itemView, "Sponsored") != null
                        || TestApp.findText(holder.itemView, "Advertiser") != null);
                rows.append(i).append(' ');
            }
        }
        // The positions are joined by spaces, such as "3" or "1 4".
        return rows.toString().trim();
    }

    /** Five folders (four rows fit the screen less two) get an ad above the fourth; one file gets one after it. */
    @Test
    public void listsGetAdRows() {
        for (String dir : new String[] {"A1", "B2", "C3", "D4", "E5"}) {
            TestApp.makeVideo(dir + "/clip.mp4", 1);
        }
        HomeActivity home = TestApp.startHome();
        TestApp.run(1000);
        RecyclerView folders = shownList(home.getWindow().getDecorView());
        assertTrue(folders.getAdapter() instanceof FolderAdapter);
        // Five folder rows plus one ad row make 6 items, and the ad sits at position 3.
        assertEquals(6, folders.getAdapter().getItemCount());
        assertEquals("3", adRows(folders));

        // The list is scrolled back so that row 0 has a holder to click. Opening the first folder
        // shows one file, with its ad row at position 1.
        folders.scrollToPosition(0);
        TestApp.run(300);
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestApp.run(1500);
        RecyclerView files = shownList(home.getWindow().getDecorView());
        assertTrue(files.getAdapter() instanceof FileAdapter);
        assertEquals("1", adRows(files));
    }

    /** The database's ad set, stored at one start, rules the next: AdMob off in lists, no exit ad. */
    @Test
    public void adSetChoosesTheNetworks() throws Exception {
        // List ads have AdMob off and the other network on. Exit ads have both off.
        TestApp.firebaseData(tmp.newFile(), "{\"adset\":{\"list\":{\"admob\":{\"enable\":false},\"fab\":{\"enable\":true,\"order\":1}},"
                + "\"exit\":{\"admob\":{\"enable\":false},\"fab\":{\"enable\":false}}}}");
        TestApp.makeVideo("Movies/clip.mp4", 1);
        TestApp.startHome();
        // The first start stores the ad set as JSON under adsetKey. The second start below reads
        // it.
        AdSetModel stored = new Gson().fromJson(AppPreferences.getString(AppPreferences.adsetKey, null), AdSetModel.class);
        assertTrue(stored.list.fab.enable && !stored.list.admob.enable && !stored.exit.fab.enable);

        HomeActivity home = TestApp.startHome();
        TestApp.run(1000);
        RecyclerView folders = shownList(home.getWindow().getDecorView());
        // One folder puts its single ad row at position 1. With AdMob off, the row has
        // "Advertiser" text and no "Sponsored" text.
        assertEquals("1", adRows(folders));
        View ad = folders.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(TestApp.findText(ad, "Advertiser") != null && TestApp.findText(ad, "Sponsored") == null);

        // Back opens the exit dialog. With both exit networks off, its ad container is GONE.
        home.onBackPressed();
        TestApp.run(300);
        View exit = TestApp.fragment(home, video.videoplayer.hdplayer.fragment.dialog.ExitDialogFragment.class).getView();
        assertEquals(View.GONE, exit.findViewById(R.id.native_ad_container).getVisibility());
    }
}
