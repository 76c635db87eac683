/*
 * Tests of the file list inside a folder: videos are created with TestApp.makeVideo, HomeActivity
 * starts, a folder is opened, and rows, context-menu items, the options menu and dialogs are
 * exercised. Results are checked on disk, in the list, in toasts and in the intents that start
 * PlayerActivity. Context-menu actions are fed to FileFragment.onContextItemSelected with an item
 * built the way a long press builds the menu. The public static helpers are shared with other
 * tests; SettingFragmentTest uses openFolder to reach a file row.
 */
package video.videoplayer.hdplayer.fragment.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import video.videoplayer.hdplayer.HomeActivity;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.TestApp;
import video.videoplayer.hdplayer.activity.PlayerActivity;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.util.FileUtils;
import video.videoplayer.hdplayer.util.FormatUtils;

@RunWith(RobolectricTestRunner.class)
public class FileFragmentTest {

    /** A folder opens to its files with title, format, size, duration and subtitle badge; a tap plays. */
    @Test
    public void folderOpensToFilesWithDetails() {
        // The number passed to makeVideo shows up as the row's duration: 2 becomes "00:02", 3
        // becomes "00:03".
        File holiday = TestApp.makeVideo("Movies/Holiday.mp4", 2);
        TestApp.makeVideo("Movies/Birthday.mp4", 3);
        // Holiday gets two subtitle files and Birthday none, to test both badge states.
        write(new File(holiday.getParentFile(), "Holiday.srt"));
        write(new File(holiday.getParentFile(), "Holiday.ass"));
        HomeActivity home = TestApp.startHome();
        openFolder(home, "Movies");

        View row = TestApp.rowOf(home, "Holiday");
        // The format is the file extension in capitals.
        assertEquals("MP4", text(row, R.id.tv_format));
        assertEquals(FormatUtils.formatFileSize(holiday.length()), text(row, R.id.tv_size));
        assertEquals("00:02", text(row, R.id.tv_duration));
        // With both .srt and .ass beside the video, the badge reads "SRT+".
        assertEquals("SRT+", text(row, R.id.tv_subtitle));
        View birthday = TestApp.rowOf(home, "Birthday");
        assertEquals("00:03", text(birthday, R.id.tv_duration));
        // With no subtitle beside it, Birthday's badge is hidden entirely, not left empty.
        assertEquals(View.GONE, birthday.findViewById(R.id.tv_subtitle).getVisibility());

        row.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        // The player intent carries a serializable VideoMetadata under the "metadata" extra,
        // holding the file's full path.
        assertEquals(holiday.getPath(), metadataOf(started)._fullPath);
    }

    /** Rename: a good name renames on disk and in the list; empty, invalid and taken names are refused. */
    @Test
    public void renameRenamesOnDiskAndInList() {
        File holiday = TestApp.makeVideo("Movies/Holiday.mp4", 2);
        TestApp.makeVideo("Movies/Birthday.mp4", 2);
        HomeActivity home = TestApp.startHome();
        FileFragment fragment = openFolder(home, "Movies");

        // An empty name and one with a slash are both refused with the same toast.
        rename(fragment, TestApp.rowOf(home, "Holiday"), "");
        assertEquals("Enter a valid file name.", ShadowToast.getTextOfLatestToast());
        rename(fragment, TestApp.rowOf(home, "Holiday"), "a/b");
        assertEquals("Enter a valid file name.", ShadowToast.getTextOfLatestToast());
        // "Birthday" clashes with Birthday.mp4, so the old extension is added to the new name
        // before the clash check.
        rename(fragment, TestApp.rowOf(home, "Holiday"), "Birthday");
        assertEquals("A file with this name already exists.", ShadowToast.getTextOfLatestToast());
        // After all three refusals the original file is still in place.
        assertTrue(holiday.exists());

        rename(fragment, TestApp.rowOf(home, "Holiday"), "Trip");
        assertEquals("Renamed.", ShadowToast.getTextOfLatestToast());
        assertFalse(holiday.exists());
        // "Trip" became "Trip.mp4": the extension is kept on rename.
        assertTrue(new File(holiday.getParentFile(), "Trip.mp4").exists());
        // The old title is gone from the whole screen, so the list was rebuilt after the rename.
        assertNull(TestApp.findText(home, "Holiday"));
        assertEquals("MP4", text(TestApp.rowOf(home, "Trip"), R.id.tv_format));
    }

    /** Delete (after its confirmation) and move to secret change the disk and the list. */
    @Test
    public void deleteAndMoveToSecret() {
        File holiday = TestApp.makeVideo("Movies/Holiday.mp4", 2);
        File birthday = TestApp.makeVideo("Movies/Birthday.mp4", 2);
        TestApp.makeVideo("Movies/Clip.mp4", 2);
        HomeActivity home = TestApp.startHome();
        FileFragment fragment = openFolder(home, "Movies");

        fragment.onContextItemSelected(contextItem(TestApp.rowOf(home, "Holiday"), "Delete"));
        AlertDialog confirm = latestDialog();
        // The delete confirmation carries a message text, not only buttons.
        assertNotNull(confirm.findViewById(android.R.id.message));
        // Cancelling the first confirmation must leave the file on disk.
        click(confirm, DialogInterface.BUTTON_NEGATIVE);
        TestApp.run(500);
        assertTrue(holiday.exists());
        fragment.onContextItemSelected(contextItem(TestApp.rowOf(home, "Holiday"), "Delete"));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Deletion gets a longer wait than the dialog clicks before the disk is checked.
        TestApp.run(1500);
        assertFalse(holiday.exists());
        assertNull(TestApp.findText(home, "Holiday"));

        // Move to secret asks no confirmation; the file is renamed right away.
        fragment.onContextItemSelected(contextItem(TestApp.rowOf(home, "Birthday"), "Move to secret folder"));
        TestApp.run(1500);
        assertFalse(birthday.exists());
        // The hidden file keeps its full name with SECRET_EXTENSION appended, e.g. Birthday.mp4
        // becomes Birthday.mp4 followed by a dot and that extension.
        assertTrue(new File(birthday.getPath() + "." + FileUtils.SECRET_EXTENSION).exists());
        assertNull(TestApp.findText(home, "Birthday"));
        // Clip stays listed: only the chosen row is affected.
        assertNotNull(TestApp.findText(home, "Clip"));
    }

    /** The overflow's select, select all (its title follows), delete after confirmation; back leaves. */
    @Test
    public void selectAllThenDelete() {
        File holiday = TestApp.makeVideo("Movies/Holiday.mp4", 2);
        File birthday = TestApp.makeVideo("Movies/Birthday.mp4", 2);
        HomeActivity home = TestApp.startHome();
        openFolder(home, "Movies");

        // The "more" item opens a popup window, and tv_check inside it switches the list into
        // selection mode.
        home.onOptionsItemSelected(optionsItem(home, R.id.menu_more));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tv_check).performClick();
        TestApp.run(500);
        assertTrue(home.isSelectionMode());
        // The check item's title follows the state: "Select all" while not everything is selected,
        // "Select none" after.
        MenuItem check = optionsItem(home, R.id.menu_check);
        assertEquals("Select all", check.getTitle().toString());
        home.onOptionsItemSelected(check);
        TestApp.run(300);
        assertEquals("Select none", optionsItem(home, R.id.menu_check).getTitle().toString());

        home.onOptionsItemSelected(optionsItem(home, R.id.menu_delete));
        // Deleting the selection asks for confirmation like a single delete.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        TestApp.run(1500);
        assertFalse(holiday.exists());
        assertFalse(birthday.exists());
        // The deletion also leaves selection mode.
        assertFalse(home.isSelectionMode());
        assertNull(TestApp.findText(home, "Holiday"));
        assertNull(TestApp.findText(home, "Birthday"));
    }

    /** The subtitle chooser lists the folder's subtitle files only and plays with the one chosen. */
    @Test
    public void subtitleChooserPlaysWithChosenSubtitle() {
        File holiday = TestApp.makeVideo("Movies/Holiday.mp4", 2);
        File srt = new File(holiday.getParentFile(), "Holiday.srt");
        write(srt);
        write(new File(holiday.getParentFile(), "Other.ass"));
        write(new File(holiday.getParentFile(), "notes.txt"));
        HomeActivity home = TestApp.startHome();
        FileFragment fragment = openFolder(home, "Movies");

        fragment.onContextItemSelected(contextItem(TestApp.rowOf(home, "Holiday"), "Choose subtitle"));
        AlertDialog chooser = latestDialog();
        // OK with nothing chosen shows a toast and starts no player.
        click(chooser, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Choose a subtitle file.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        fragment.onContextItemSelected(contextItem(TestApp.rowOf(home, "Holiday"), "Choose subtitle"));
        chooser = latestDialog();
        // The dialog's list is found by walking its window's view tree.
        RecyclerView list = findRecycler(chooser.getWindow().getDecorView());
        List<String> names = new ArrayList<>();
        View chosen = null;
        // Only rows currently laid out are read, in screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            names.add(title.getText().toString());
            if ("Holiday.srt".contentEquals(title.getText())) {
                chosen = list.getChildAt(i);
            }
        }
        // The list opens with a "../Movies" parent entry, shows every subtitle file in the folder,
        // Other.ass included, and leaves out notes.txt.
        assertEquals("[../Movies, Holiday.srt, Other.ass]", names.toString());
        chosen.performClick();
        click(chooser, DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(holiday.getPath(), metadataOf(started)._fullPath);
        // The chosen subtitle path goes to the player in customSubPath next to the video path.
        assertEquals(srt.getPath(), metadataOf(started).customSubPath);
    }

    // ---- steps

    public static FileFragment openFolder(HomeActivity home, String folder) {
        TestApp.rowOf(home, folder).performClick();
        TestApp.run(1000);
        // The panel HomeActivity shows after the folder opens is taken to be the FileFragment.
        return (FileFragment) home.getCurrentPanel();
    }

    /** The item of the row's context menu, inflated as Android does on a long press. */
    public static MenuItem contextItem(View row, String title) {
        // ContextMenuBuilder is Android's own menu class; createContextMenu has the row's
        // context-menu listener fill it, as on a long press.
        ContextMenu menu = new ContextMenuBuilder(row.getContext());
        row.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Titles are CharSequences, so they are compared with contentEquals rather than
            // equals.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        // Failing here names the missing menu title in the test report.
        throw new AssertionError("no context item " + title);
    }

    public static MenuItem optionsItem(android.app.Activity activity, int id) {
        // Time is advanced before the lookup, so menu changes queued by the previous step are in
        // place when the item is read.
        TestApp.run(200);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu);
        MenuItem item = menu.findItem(id);
        assertNotNull(item);
        return item;
    }

    public static AlertDialog latestDialog() {
        TestApp.run(200);
        // This version does not check that the dialog is showing and returns null when no dialog
        // was ever shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks the dialog's button; its listener runs from the main looper, as on a device. */
    public static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        TestApp.run(200);
    }

    public static void rename(FileFragment fragment, View row, String name) {
        fragment.onContextItemSelected(contextItem(row, "Rename"));
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText(name);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        TestApp.run(1000);
    }

    private static RecyclerView findRecycler(View view) {
        // Depth-first search returning the first RecyclerView found, or null when the tree has
        // none.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static VideoMetadata metadataOf(Intent intent) {
        return (VideoMetadata) intent.getSerializableExtra("metadata");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void write(File file) {
        try (java.io.FileWriter out = new java.io.FileWriter(file)) {
            // One SRT cue, enough for the file to be a subtitle file.
            out.write("1\n00:00:00,000 --> 00:00:01,000\nHello\n");
        } catch (java.io.IOException e) {
            // The IOException is rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
