/*
 * Starts the home screen on three generated videos in two folders and checks the tab labels and
 * the count shown beside each folder title.
 */
package video.videoplayer.hdplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The start shows the three tabs and the local videos' folders with their counts. */
    @Test
    public void startShowsTabsAndFolders() {
        // Two clips in Movies and one in DCIM/Camera; the nested folder is listed by its last
        // name, Camera, with count 1.
        TestApp.makeVideo("Movies/Holiday.mp4", 2);
        TestApp.makeVideo("Movies/Birthday.mp4", 2);
        TestApp.makeVideo("DCIM/Camera/Clip.mp4", 2);
        HomeActivity home = TestApp.startHome();

        TabLayout tabs = home.findViewById(R.id.group_tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Local", tabs.getTabAt(0).getText().toString());
        assertEquals("Network", tabs.getTabAt(1).getText().toString());
        assertEquals("Settings", tabs.getTabAt(2).getText().toString());
        assertEquals("2", countBeside(TestApp.findText(home, "Movies")));
        assertEquals("1", countBeside(TestApp.findText(home, "Camera")));
    }

    /**
     * The count is read from the row that directly holds the title, so tv_count must share the
     * title's parent.
     */
    private static String countBeside(TextView title) {
        assertNotNull(title);
        ViewGroup row = (ViewGroup) title.getParent();
        TextView count = row.findViewById(R.id.tv_count);
        return count.getText().toString();
    }
}
