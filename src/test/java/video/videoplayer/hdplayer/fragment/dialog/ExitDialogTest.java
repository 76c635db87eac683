/*
 * Tests the Back path on the home screen: inside a folder Back returns to the folder list, and at
 * the root it shows ExitDialogFragment, whose Cancel closes it and whose Exit finishes
 * HomeActivity. After each Back press the dialog is looked up by class, so a null result means no
 * dialog was shown.
 */
package video.videoplayer.hdplayer.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import video.videoplayer.hdplayer.HomeActivity;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.TestApp;

/** Back at a tab's root asks before leaving, with the exit ad. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    private static ExitDialogFragment exitDialog(HomeActivity home) {
        return TestApp.fragment(home, ExitDialogFragment.class);
    }

    private static ExitDialogFragment back(HomeActivity home) {
        home.onBackPressed();
        TestApp.run(300);
        return exitDialog(home);
    }

    private static View fileRow(HomeActivity home) {
        View row = TestApp.findText(home, "Holiday.mp4");
        // The row may show the file name with or without its extension, so both texts are tried.
        return row != null ? row : TestApp.findText(home, "Holiday");
    }

    @Test
    public void backAtRootAsksAndExitFinishes() {
        TestApp.makeVideo("Movies/Holiday.mp4", 1);
        HomeActivity home = TestApp.startHome();

        // Inside a folder, back returns to the folders.
        TestApp.rowOf(home, "Movies").performClick();
        TestApp.run(500);
        assertNotNull(fileRow(home));
        // The first Back only leaves the folder: no dialog appears.
        assertNull(back(home));
        assertNull(fileRow(home));

        // At the root: the dialog with the exit ad; cancel stays.
        ExitDialogFragment dialog = back(home);
        assertNotNull(dialog);
        View view = dialog.getView();
        // The dialog shows its ad container with a "Sponsored" label.
        assertEquals(View.VISIBLE, view.findViewById(R.id.native_ad_container).getVisibility());
        assertNotNull(TestApp.findText(view, "Sponsored"));
        view.findViewById(R.id.btnCancel).performClick();
        TestApp.run(300);
        assertNull(exitDialog(home));
        assertFalse(home.isFinishing());

        dialog = back(home);
        dialog.getView().findViewById(R.id.btnExit).performClick();
        TestApp.run(300);
        assertTrue(home.isFinishing());
    }
}
