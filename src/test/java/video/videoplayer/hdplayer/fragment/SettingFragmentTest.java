/*
 * Robolectric tests that drive the Settings tab through its visible rows and check what each
 * action leaves behind: stored preferences, shown dialogs, started activities, the recorded
 * process kill and the relaunch alarm. Each test starts HomeActivity through TestApp and opens the
 * tab at index 2 with openSettingsTab, which is built on clickTab. It then finds rows by their
 * text with clickRow, which searches the list of the group opened last, or the top-level list when
 * no group is open. The dialog helpers always act on the dialog ShadowDialog saw last, so every
 * click applies to the most recently shown dialog. Each UI step is followed by a TestApp.run call
 * before anything is checked.
 */
package video.videoplayer.hdplayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.HomeActivity;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.TestApp;
import video.videoplayer.hdplayer.activity.PasswordActivity;
import video.videoplayer.hdplayer.activity.PlayerActivity;
import video.videoplayer.hdplayer.activity.PlayerTest;
import video.videoplayer.hdplayer.activity.SecretActivity;
import video.videoplayer.hdplayer.activity.SecretActivityTest;
import video.videoplayer.hdplayer.fragment.child.FileFragmentTest;
import video.videoplayer.hdplayer.manager.SettingsManager;
import video.videoplayer.hdplayer.model.SettingConst;

/** The Settings tab driven as a user drives it: tab, group rows, detail rows and their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /** Turning "Pull to refresh" off in Local is what the Local tab's refresh follows. */
    @Test
    public void checkRowDrivesPullToRefresh() {
        // The controller is kept, not just the activity, because the test later pauses and resumes
        // the screen to make it read the setting again.
        ActivityController<HomeActivity> controller = TestApp.startHomeController();
        HomeActivity home = controller.get();
        SettingFragment settings = openSettingsTab(home);
        // Opening a group pushes a child fragment, so the next clickRow searches that group's list
        // rather than the top-level list.
        clickRow(settings, "Local");
        // clickRow returns the whole row view, which is why the check box can be looked up inside
        // it.
        View row = clickRow(settings, "Pull to refresh");
        assertFalse(((CheckBox) row.findViewById(R.id.check)).isChecked());
        // The string resource is the key SettingsManager stores the flag under; the same key is
        // written directly further down.
        String ptr = home.getString(R.string.setting_ptr);
        assertFalse(SettingsManager.getInstance().getBoolean(ptr));

        // Back closes the group; on the Local tab the refresh stays off when the screen comes back.
        home.onBackPressed();
        TestApp.run(300);
        // An empty child back stack means Back popped the Local group instead of leaving the tab.
        assertEquals(0, settings.getChildFragmentManager().getBackStackEntryCount());
        // Tab 0 holds the list with R.id.refresh; the pause/resume cycle is what makes it apply
        // the stored flag.
        clickTab(home, 0);
        controller.pause().resume();
        SwipeRefreshLayout refresh = home.findViewById(R.id.refresh);
        assertFalse(refresh.isEnabled());

        // Writing the flag without the UI shows the refresh follows the stored value on resume,
        // not the row click itself.
        SettingsManager.getInstance().setBoolean(ptr, true);
        controller.pause().resume();
        assertTrue(refresh.isEnabled());
    }

    /** A select row stores the chosen value by the name the player reads; Cancel keeps it. */
    @Test
    public void selectRowStoresChoice() {
        HomeActivity home = TestApp.startHomeController().get();
        SettingFragment settings = openSettingsTab(home);
        clickRow(settings, "Play");
        clickRow(settings, "Seek interval");
        // The dialog is a single-choice list with one item per SeekInterval value, so an enum
        // ordinal is also the list position.
        AlertDialog dialog = latestDialog();
        ListView list = dialog.getListView();
        assertEquals(SettingConst.SeekInterval.values().length, list.getCount());
        int pos = SettingConst.SeekInterval.SEC30.ordinal();
        // performItemClick needs the item's view, taken as the list child at the same position.
        list.performItemClick(list.getChildAt(pos), pos, pos);
        TestApp.run(300);
        // Choosing an item closes the dialog by itself, with no OK button involved.
        assertFalse(dialog.isShowing());
        // The stored value is the enum constant's name, not a number of seconds.
        assertEquals("SEC30", AppPreferences.getString(AppPreferences.seekIntervalKey, null));
        // The row is bound anew (the item animator swaps its holder), now showing the choice.
        assertNotNull(TestApp.findText(settings.getView(), home.getString(R.string.setting_value_seconds, 30)));

        // Reopening the same row and pressing Cancel must leave the stored "SEC30" untouched.
        clickRow(settings, "Seek interval");
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("SEC30", AppPreferences.getString(AppPreferences.seekIntervalKey, null));
    }

    /** The Decoder row set to Software: the next video tapped in the list starts in FFmpeg, not MediaCodec. */
    @Test
    public void softwareDecoderRowStartsInFfmpeg() {
        // The video is created and passed to PlayerTest.hostDecoders before the home screen
        // starts.
        File file = TestApp.makeVideo("Movies/Holiday.mp4", 20);
        PlayerTest.hostDecoders(file);
        HomeActivity home = TestApp.startHomeController().get();
        SettingFragment settings = openSettingsTab(home);
        clickRow(settings, "Play");
        clickRow(settings, "Decoder");
        ListView list = latestDialog().getListView();
        // Index 1 of the Decoder list is picked, which the test name ties to the Software decoder.
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestApp.run(300);
        clickTab(home, 0);
        FileFragmentTest.openFolder(home, "Movies");
        TestApp.rowOf(home, "Holiday").performClick();
        TestApp.run(500);
        // The intent the row tap started is turned into a real PlayerActivity, so the decoder
        // actually used can be read from its debug label.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        PlayerTest.surfaceAppears(player);
        assertEquals("FFmpeg", PlayerTest.text(player, R.id.tv_debug_type));
    }

    /** The speed bar runs 0.5x..3.0x with 1.0x in the middle; a stored value out of range is held. */
    @Test
    public void speedSeekBarMapsToStoredSpeed() {
        HomeActivity home = TestApp.startHomeController().get();
        SettingFragment settings = openSettingsTab(home);
        clickRow(settings, "Play");
        // Each pair is {bar progress, expected stored speed}. The points show two linear halves
        // around progress 50 (1.0x): below it 0.01 per step, so 25 gives 0.5 + 25 × 0.01 = 0.75;
        // above it 0.04 per step, so 75 gives 1.0 + 25 × 0.04 = 2.0 and 100 gives 3.0.
        float[][] cases = {{0, 0.5f}, {25, 0.75f}, {75, 2.0f}, {100, 3.0f}};
        for (float[] c : cases) {
            // The dialog is reopened for every case because OK closes it.
            SeekBar bar = openSpeedDialog(settings);
            bar.setProgress((int) c[0]);
            clickButton(DialogInterface.BUTTON_POSITIVE);
            // The default of -1 makes a missing value fail, and the 0.001 tolerance absorbs float
            // rounding.
            assertEquals(c[1], AppPreferences.getFloat(AppPreferences.speedKey, -1f), 0.001f);
        }

        // 7 lies above the 3.0x top of the bar and is written straight to preferences, bypassing
        // the dialog.
        AppPreferences.putFloat(AppPreferences.speedKey, 7f);
        SeekBar bar = openSpeedDialog(settings);
        // The bar pins at its maximum instead of failing on the out-of-range value.
        assertEquals(bar.getMax(), bar.getProgress());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming writes back PLAY_SPEED_MAX, so the stored 7 is replaced by the top of the
        // range.
        assertEquals(SettingConst.PLAY_SPEED_MAX, AppPreferences.getFloat(AppPreferences.speedKey, -1f), 0.001f);
    }

    /** HomeActivity.start with a setting's key opens its group in the Settings tab, closing another. */
    @Test
    public void startWithSettingOpensItsGroup() {
        ActivityController<HomeActivity> controller = TestApp.startHomeController();
        HomeActivity home = controller.get();
        SettingFragment settings = openSettingsTab(home);
        // Leaving Local open and switching to tab 0 sets up both things delivery must undo:
        // another group is open and another tab is showing.
        clickRow(settings, "Local");
        clickTab(home, 0);

        // The codec setting's key is delivered as a new intent to the activity already running.
        deliver(controller, home, home.getString(R.string.setting_codec_select));
        TabLayout tabs = home.findViewById(R.id.group_tab);
        // Tab 2 is selected again and exactly one group is on the back stack, so Codec replaced
        // Local rather than stacking on it.
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(1, settings.getChildFragmentManager().getBackStackEntryCount());
        assertNotNull(TestApp.findText(settings.getView(), "Use external codec"));
        assertNull(TestApp.findText(settings.getView(), "Pull to refresh"));
        assertEquals("Codec", home.getSupportActionBar().getTitle().toString());

        // A second key while Codec is open still leaves a single back-stack entry, with the title
        // now Subtitle.
        deliver(controller, home, "subtitle");
        assertEquals(1, settings.getChildFragmentManager().getBackStackEntryCount());
        assertEquals("Subtitle", home.getSupportActionBar().getTitle().toString());
    }

    /** Reset asks first; OK clears every setting but the PIN and restarts the app through the alarm. */
    @Test
    public void resetClearsSettingsAfterConfirmation() {
        HomeActivity home = TestApp.startHomeController().get();
        // Both a normal setting and the PIN are seeded so the test can tell which of them survives
        // the reset.
        AppPreferences.putString(AppPreferences.seekIntervalKey, "SEC60");
        AppPreferences.putString(AppPreferences.passwordKey, "1234");
        SettingFragment settings = openSettingsTab(home);
        clickRow(settings, "Reset");
        clickRow(settings, "Reset all settings");
        // Cancel first: the setting stays and no kill is recorded.
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("SEC60", AppPreferences.getString(AppPreferences.seekIntervalKey, null));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        clickRow(settings, "Reset all settings");
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // OK clears the seek interval back to absent.
        assertNull(AppPreferences.getString(AppPreferences.seekIntervalKey, null));
        // Under Robolectric killProcess only records the kill; the relaunch is the alarm set before it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        // The alarm holds a PendingIntent; its saved intent must target HomeActivity, which is
        // what relaunches the app after the kill.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), relaunch.getComponent().getClassName());

        // the secret folder still asks for the PIN, and the old one opens it
        SecretActivity secret = Robolectric.buildActivity(SecretActivity.class).setup().get();
        // A fresh SecretActivity starting PasswordActivity for a result shows a PIN is still set
        // after the reset.
        Intent asked = shadowOf(secret).getNextStartedActivityForResult().intent;
        PasswordActivity pin = Robolectric.buildActivity(PasswordActivity.class, asked).setup().get();
        SecretActivityTest.type(pin, "1234");
        // RESULT_OK after typing "1234" proves the old PIN survived the reset.
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
    }

    /** A codec zip picked in the chooser replaces the old files, .so entries by their "64", and turns the switch on. */
    @Test
    public void codecFileChosenIsInstalledForNextStart() throws Exception {
        // Each zip entry's content is its own name, so after installing, a target file's text
        // tells which entry it came from.
        File zip = new File(Environment.getExternalStorageDirectory(), "codec.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entries are a 64-bit .so whose name contains "64", a .so without it, and a
            // non-.so file.
            for (String name : new String[]{"arm64-v8a/libffmpeg64.so", "x86/libffmpeg.so", "readme.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
            }
        }
        // A non-zip file beside the archive, which the chooser must not list.
        Files.write(new File(zip.getParentFile(), "notes.txt").toPath(), new byte[1]);
        HomeActivity home = TestApp.startHomeController().get();
        // The two names the installer writes into the app's files directory.
        File x64 = new File(home.getFilesDir(), "libffmpeg-armebi-x64.so");
        File x86 = new File(home.getFilesDir(), "libffmpeg-armebi-x86.so");
        // The x86 target is prefilled with "stale" to prove the install overwrites existing files.
        Files.write(x86.toPath(), "stale".getBytes("UTF-8"));
        SettingFragment settings = openSettingsTab(home);
        clickRow(settings, "Codec");
        clickRow(settings, "Choose codec file");

        View chooser = latestDialog().getWindow().getDecorView();
        TestApp.run(300);
        assertNull(TestApp.findText(chooser, "notes.txt"));
        // The chooser shows codec.zip; its row, not the bare text, takes the click.
        TestApp.rowOf(TestApp.findText(chooser, "codec.zip")).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        TestApp.run(1000);

        // The entry whose name has "64" lands in the x64 file, and the other .so replaced "stale"
        // in the x86 file.
        assertEquals("arm64-v8a/libffmpeg64.so", new String(Files.readAllBytes(x64.toPath()), "UTF-8"));
        assertEquals("x86/libffmpeg.so", new String(Files.readAllBytes(x86.toPath()), "UTF-8"));
        // Installing also turns on the external-codec setting.
        assertTrue(SettingsManager.getInstance().getBoolean(home.getString(R.string.setting_codec_select)));
        // A restart prompt follows; declining it must not kill the process.
        assertNotNull(TestApp.findText(latestDialog().getWindow().getDecorView(), home.getString(R.string.setting_codec_restart_msg)));
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The Codec row's summary lists both installed files.
        assertNotNull(TestApp.findText(settings.getView(),
                "Installed: libffmpeg-armebi-x64.so, libffmpeg-armebi-x86.so"));
    }

    /** Changing the PIN checks the old one first; a new PIN abandoned leaves the old one in force. */
    @Test
    public void pinChangeChecksOldAndKeepsItWhenAbandoned() {
        // The PIN is stored before the home screen starts, so the PIN row begins with a PIN in
        // force.
        AppPreferences.putString(AppPreferences.passwordKey, "1234");
        HomeActivity home = TestApp.startHomeController().get();
        SettingFragment settings = openSettingsTab(home);
        clickRow(settings, "Secret");
        clickRow(settings, "PIN");

        // The first PasswordActivity checks the old PIN; the test answers it with RESULT_OK as if
        // the PIN were typed.
        Intent check = shadowOf(home).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), check.getComponent().getClassName());
        shadowOf(home).receiveResult(check, Activity.RESULT_OK, null);
        TestApp.run(200);
        // A second PasswordActivity then asks for the new PIN, and meanwhile the stored PIN is
        // already cleared.
        Intent newPin = shadowOf(home).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), newPin.getComponent().getClassName());
        assertNull(AppPreferences.getString(AppPreferences.passwordKey, null));

        // Cancelling the new-PIN screen puts "1234" back and keeps the row's summary.
        shadowOf(home).receiveResult(newPin, Activity.RESULT_CANCELED, null);
        TestApp.run(200);
        assertEquals("1234", AppPreferences.getString(AppPreferences.passwordKey, null));
        assertNotNull(TestApp.findText(settings.getView(), "Change the PIN of the secret folder"));
    }

    // ---- steps

    private static void clickTab(HomeActivity home, int index) {
        // The TabLayout's first child is the strip holding one view per tab, so the child at index
        // is that tab's view; clicking it selects the tab.
        TabLayout tabs = home.findViewById(R.id.group_tab);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        TestApp.run(500);
    }

    private static SettingFragment openSettingsTab(HomeActivity home) {
        // Index 2 is the Settings tab in these tests.
        clickTab(home, 2);
        SettingFragment settings = TestApp.fragment(home, SettingFragment.class);
        assertNotNull("no SettingFragment", settings);
        return settings;
    }

    /** Scrolls the open list to the row that shows the text and taps it as a finger does. */
    private static View clickRow(SettingFragment settings, String text) {
        List<Fragment> groups = settings.getChildFragmentManager().getFragments();
        // Opened groups are child fragments, the last one being on top; with none open the
        // fragment's own top-level list is searched.
        View top = groups.isEmpty() ? settings.getView() : groups.get(groups.size() - 1).getView();
        RecyclerView list = top.findViewById(R.id.rv_list);
        View view = TestApp.findText(list, text);
        // RecyclerView only binds rows near the screen, so the list is scrolled one position at a
        // time until the text shows, stopping at the item count.
        for (int i = 0; view == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            TestApp.run(100);
            view = TestApp.findText(list, text);
        }
        // The searched text is the failure message, naming the row that was never found.
        assertNotNull(text, view);
        // The matched text view is swapped for its row, which takes the click and is what the
        // caller gets back.
        view = TestApp.rowOf(view);
        view.performClick();
        TestApp.run(300);
        return view;
    }

    private static SeekBar openSpeedDialog(SettingFragment settings) {
        clickRow(settings, "Playback speed");
        SeekBar bar = latestDialog().findViewById(R.id.sb_seek);
        // A maximum of 100 is what the progress-to-speed pairs in speedSeekBarMapsToStoredSpeed
        // rely on.
        assertEquals(100, bar.getMax());
        return bar;
    }

    private static void clickButton(int which) {
        latestDialog().getButton(which).performClick();
        TestApp.run(200);
    }

    private static AlertDialog latestDialog() {
        // The cast fails if the latest dialog is not an AlertDialog, and the checks below reject a
        // missing or already dismissed one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Android's delivery of HomeActivity.start's intent to the running home screen. */
    private static void deliver(ActivityController<HomeActivity> controller, HomeActivity home, String setting) {
        HomeActivity.start(home, setting);
        // HomeActivity.start launches through the application context, so the intent is read from
        // the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // A standard-mode activity under CLEAR_TOP is finished and made anew unless SINGLE_TOP is set.
        assertTrue("CLEAR_TOP without SINGLE_TOP recreates HomeActivity",
                (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // newIntent hands the intent to the running activity, as Android does when SINGLE_TOP
        // keeps the existing instance.
        controller.newIntent(intent);
        TestApp.run(500);
    }
}
