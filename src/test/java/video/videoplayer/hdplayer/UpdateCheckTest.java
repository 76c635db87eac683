/*
 * Runs the start-up update check in three cases by writing a version record into a temporary file,
 * handing it to TestApp.firebaseData and starting HomeActivity. Each test then reads the dialogs
 * Robolectric recorded, clicks their buttons and checks the stored preferences, the started store
 * intent and whether home is finishing. ShadowDialog's count of shown dialogs grows within a test,
 * so shownDialog is given the count expected before the new dialog. The data property is cleared
 * after each test, so the next test's start reads only its own record.
 */
package video.videoplayer.hdplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;


import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The update check at start: the database's version against the running 1.0. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * A new folder for each test, so every version record lives in its own file, and the folder is
     * deleted when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearData() {
        // Without this, a later test's start could still read the record this test left behind.
        System.clearProperty(FirebaseDatabase.DATA_PROPERTY);
    }

    /**
     * The argument is raw JSON placed after "version":, not a quoted string, so callers pass a
     * whole object; starting home is what runs the check.
     */
    private HomeActivity startWith(String version) throws Exception {
        TestApp.firebaseData(tmp.newFile(), "{\"version\":" + version + "}");
        return TestApp.startHome();
    }

    /**
     * Example: with one dialog already recorded, shownDialog(1) requires two in total and returns
     * the newest, which must still be showing.
     */
    private static AlertDialog shownDialog(int before) {
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Later dismisses and asks again next start; ignore is remembered for that version only. */
    @Test
    public void newerVersionShowsOptionalDialog() throws Exception {
        // Latest 1.1 is above the running 1.0 and last supported 0.9 is below it, so the optional
        // dialog shows with its note; the published version is stored under versionKey at once.
        HomeActivity home = startWith("{\"latestVersion\":\"1.1\",\"lastSupportVersion\":\"0.9\",\"releaseNote\":\"Faster start\"}");
        AlertDialog dialog = shownDialog(0);
        assertNotNull(TestApp.findText(dialog.getWindow().getDecorView(), home.getString(R.string.update_msg)));
        assertNotNull(TestApp.findText(dialog.getWindow().getDecorView(), "Faster start"));
        assertEquals("1.1", AppPreferences.getString(AppPreferences.versionKey, null));

        // Negative is "later": the dialog closes and home stays open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.run(200);
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        // The next start asks again, so the total becomes two.
        home = TestApp.startHome();
        dialog = shownDialog(1);
        // Neutral is "ignore", which stores 1.1 under ignoreUpdateKey.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.run(200);
        assertEquals("1.1", AppPreferences.getString(AppPreferences.ignoreUpdateKey, null));

        TestApp.startHome();
        // A third start with 1.1 ignored leaves the count at two, so no dialog was shown.
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // A newer publication than the ignored one asks again; update opens the store and leaves.
        home = startWith("{\"latestVersion\":\"1.2\",\"lastSupportVersion\":\"0.9\"}");
        dialog = shownDialog(2);
        // Positive sends the user to the store page of this package and finishes home.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.run(200);
        Intent store = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
        assertTrue(home.isFinishing());
    }

    /** Below the last supported version the dialog can't be cancelled, and exit leaves. */
    @Test
    public void unsupportedVersionShowsForcedDialog() throws Exception {
        // Last supported 1.2 is above the running 1.0, which makes the dialog forced; the empty
        // note means no note view is added.
        HomeActivity home = startWith("{\"latestVersion\":\"1.3\",\"lastSupportVersion\":\"1.2\",\"releaseNote\":\"\"}");
        AlertDialog dialog = shownDialog(0);
        assertNotNull(TestApp.findText(dialog.getWindow().getDecorView(), home.getString(R.string.update_force_msg)));
        // Ignore is hidden, so a forced update can't be put off for this version.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertNull(dialog.findViewById(R.id.tv_release_note));
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // Here negative is exit, so home finishes instead of staying open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.run(200);
        assertTrue(home.isFinishing());
    }

    /** A running version equal to the published one shows nothing and is kept. */
    @Test
    public void sameRunningVersionShowsNothing() throws Exception {
        // Equal to both the latest and the last supported version: no dialog, yet 1.0 is still
        // stored.
        startWith("{\"latestVersion\":\"1.0\",\"lastSupportVersion\":\"1.0\"}");
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        assertEquals("1.0", AppPreferences.getString(AppPreferences.versionKey, null));
    }
}
