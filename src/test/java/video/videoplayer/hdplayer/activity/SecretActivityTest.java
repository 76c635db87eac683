/*
 * Drives the PIN screen and the secret folder under Robolectric. It checks that a first PIN must
 * be typed twice before it is stored, that the folder asks for the PIN on each entry, and that
 * files moved into and out of secret show in the right lists. The folder asks for the PIN with a
 * start-for-result, so each test builds a PasswordActivity from that request's intent, types on
 * its keypad and hands its result code back with receiveResult. Tests that need a PIN already set
 * first store "1234" in AppPreferences. A file is marked secret by adding "." plus
 * FileUtils.SECRET_EXTENSION after its full name.
 */
package video.videoplayer.hdplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.HomeActivity;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.TestApp;
import video.videoplayer.hdplayer.fragment.FolderFragment;
import video.videoplayer.hdplayer.fragment.child.FileFragment;
import video.videoplayer.hdplayer.fragment.child.FileFragmentTest;
import video.videoplayer.hdplayer.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class SecretActivityTest {

    /**
     * The index is the digit: DIGITS[7] is R.id.num_7, and type depends on this order to turn each
     * character into a button.
     */
    private static final int[] DIGITS = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
            R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};

    /** With no PIN, one is typed (delete takes a digit), confirmed (a mismatch starts over), stored. */
    @Test
    public void firstPinIsSetAndConfirmed() {
        // No PIN is stored before this line, so the screen opens in its set-a-PIN mode, as the
        // first message shows.
        PasswordActivity pin = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        TextView msg = pin.findViewById(R.id.tv_msg);
        assertEquals("Set a 4-digit PIN", msg.getText().toString());

        // Typing two digits lights dots 1 and 2. Delete then clears only the last dot, leaving the
        // entry at "1".
        type(pin, "12");
        assertTrue(pin.findViewById(R.id.dot_2).isSelected());
        tap(pin, R.id.num_del);
        assertFalse(pin.findViewById(R.id.dot_2).isSelected());
        assertTrue(pin.findViewById(R.id.dot_1).isSelected());
        // "234" after the remaining "1" makes a full "1234". The fourth digit ends the first
        // entry, switches to confirm mode and clears the dots.
        type(pin, "234");
        assertEquals("Enter the PIN again to confirm", msg.getText().toString());
        assertFalse(pin.findViewById(R.id.dot_1).isSelected());
        // "1243" differs from "1234", so the screen drops back to set mode and stores nothing.
        type(pin, "1243");
        assertEquals("The PINs did not match. Set a 4-digit PIN", msg.getText().toString());
        assertNull(AppPreferences.getString(AppPreferences.passwordKey, null));

        // After the mismatch the whole entry starts over: "1234" is set and then confirmed. The
        // screen then finishes with RESULT_OK and stores the digits as a plain string.
        type(pin, "1234");
        type(pin, "1234");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertEquals("1234", AppPreferences.getString(AppPreferences.passwordKey, null));
    }

    /** The secret folder asks for the PIN: a wrong one is refused, back closes it, a right one opens it. */
    @Test
    public void wrongPinRefusedRightPinOpens() {
        // With a PIN already stored, the PIN screen opens in enter mode instead of set mode.
        AppPreferences.putString(AppPreferences.passwordKey, "1234");
        TestApp.grantStorage();
        ActivityController<SecretActivity> controller = Robolectric.buildActivity(SecretActivity.class).setup();
        SecretActivity secret = controller.get();
        // SecretActivity asks for the PIN as soon as it is set up. Building the PIN screen from
        // that very intent keeps whatever the folder put in it.
        ShadowActivity.IntentForResult asked = shadowOf(secret).getNextStartedActivityForResult();
        PasswordActivity pin = Robolectric.buildActivity(PasswordActivity.class, asked.intent).setup().get();
        assertEquals("Enter your PIN", ((TextView) pin.findViewById(R.id.tv_msg)).getText().toString());

        // A wrong PIN leaves the screen open, shows the error and clears all four dots, so the
        // next try starts at the first digit.
        type(pin, "9999");
        assertFalse(pin.isFinishing());
        assertEquals("Wrong PIN. Try again", ((TextView) pin.findViewById(R.id.tv_msg)).getText().toString());
        assertFalse(pin.findViewById(R.id.dot_4).isSelected());
        type(pin, "1234");
        assertTrue(pin.isFinishing());
        // The two activities are not linked here, so the PIN screen's result code is passed back
        // to the folder by hand.
        shadowOf(secret).receiveResult(asked.intent, shadowOf(pin).getResultCode(), null);
        assertFalse(secret.isFinishing());
        // Once the folder is unlocked, no further PIN request is pending.
        assertNull(shadowOf(secret).getNextStartedActivityForResult());
        assertEquals(secret.getString(R.string.secret_folder), secret.getSupportActionBar().getTitle().toString());

        // re-entry asks again; backing out of the PIN closes the folder
        controller.newIntent(new Intent(secret, SecretActivity.class));
        // The new intent makes the folder start a fresh PIN request, and this reads that request.
        asked = shadowOf(secret).getNextStartedActivityForResult();
        assertEquals(PasswordActivity.class.getName(), asked.intent.getComponent().getClassName());
        pin = Robolectric.buildActivity(PasswordActivity.class, asked.intent).setup().get();
        // Back gives the folder a result code other than the one from a correct PIN, and the
        // folder finishes in reply.
        pin.onBackPressed();
        shadowOf(secret).receiveResult(asked.intent, shadowOf(pin).getResultCode(), null);
        assertTrue(secret.isFinishing());
    }

    /** A file moved to secret shows in the secret folder, not in Local; moving it back reverses that. */
    @Test
    public void movedFileShowsInSecretNotLocalAndBack() {
        // Movies holds two videos, so its count in Local goes from 2 to 1 when Holiday becomes
        // secret, and back to 2 when it returns.
        File holiday = TestApp.makeVideo("Movies/Holiday.mp4", 2);
        TestApp.makeVideo("Movies/Birthday.mp4", 2);
        AppPreferences.putString(AppPreferences.passwordKey, "1234");
        HomeActivity home = TestApp.startHome();
        FileFragment files = FileFragmentTest.openFolder(home, "Movies");
        files.onContextItemSelected(FileFragmentTest.contextItem(
                TestApp.rowOf(home, "Holiday"), "Move to secret folder"));
        // The move runs off the main thread, so the looper is run for a while before the rows are
        // checked.
        TestApp.run(1500);
        assertNull(TestApp.findText(home, "Holiday"));
        home.onBackPressed();
        TestApp.run(500);
        assertEquals("1", countOf(home, "Movies"));

        // The secret menu item starts SecretActivity. Its intent is used to build the folder, so
        // the folder opens as the menu opens it.
        home.onOptionsItemSelected(FileFragmentTest.optionsItem(home, R.id.menu_secret));
        Intent started = shadowOf(home).getNextStartedActivity();
        SecretActivity secret = openSecret(started);
        // Only Holiday is secret, so Movies counts 1 here and lists Holiday but not Birthday.
        assertEquals("1", countOf(secret, "Movies"));
        TestApp.rowOf(secret, "Movies").performClick();
        TestApp.run(1000);
        assertNotNull(TestApp.findText(secret, "Holiday"));
        assertNull(TestApp.findText(secret, "Birthday"));
        secret.onBackPressed();
        TestApp.run(500);

        // back out: the folder's Select, select all, then move out of secret
        FolderFragment folders = (FolderFragment) secret.getCurrentPanel();
        folders.onContextItemSelected(FileFragmentTest.contextItem(
                TestApp.rowOf(secret, "Movies"), "Select"));
        TestApp.run(300);
        // Movies is the only folder, so selecting it selects all, and the check item offers
        // "Select none". Each tap on the item flips it: none selected shows "Select all", and then
        // all selected again.
        assertEquals("Select none", checkTitle(secret));
        secret.onOptionsItemSelected(FileFragmentTest.optionsItem(secret, R.id.menu_check));
        assertEquals("Select all", checkTitle(secret));
        secret.onOptionsItemSelected(FileFragmentTest.optionsItem(secret, R.id.menu_check));
        assertEquals("Select none", checkTitle(secret));
        // Moving the selection out of secret restores Holiday.mp4 without its extension and ends
        // selection mode. Movies then leaves the secret list, and its count in Local is back to 2.
        secret.onOptionsItemSelected(FileFragmentTest.optionsItem(secret, R.id.menu_local_move));
        TestApp.run(1500);
        assertFalse(secret.isSelectionMode());
        assertTrue(holiday.exists());
        assertFalse(new File(holiday.getPath() + "." + FileUtils.SECRET_EXTENSION).exists());
        assertNull(TestApp.findText(secret, "Movies"));
        assertEquals("2", countOf(home, "Movies"));
    }

    /** Renaming a secret file keeps its secret extension; a name another secret file has is refused. */
    @Test
    public void secretRenameKeepsExtensionAndRefusesTakenName() {
        // Both files start secret, so the name clash below is tested among secret files.
        File holiday = secretVideo("Movies/Holiday.mp4");
        File birthday = secretVideo("Movies/Birthday.mp4");
        AppPreferences.putString(AppPreferences.passwordKey, "1234");
        TestApp.startHome();
        SecretActivity secret = openSecret(null);
        TestApp.rowOf(secret, "Movies").performClick();
        TestApp.run(1000);
        FileFragment files = (FileFragment) secret.getCurrentPanel();

        // "Birthday" is already taken by Birthday.mp4 with the secret extension, so the rename is
        // refused with a toast and both files stay as they were.
        FileFragmentTest.rename(files, TestApp.rowOf(secret, "Holiday"), "Birthday");
        assertEquals("A file with this name already exists.", ShadowToast.getTextOfLatestToast());
        assertTrue(holiday.exists());
        assertTrue(birthday.exists());

        // The new name keeps both the ".mp4" and the secret extension: Holiday.mp4.<ext> becomes
        // Trip.mp4.<ext>, and the list shows "Trip".
        FileFragmentTest.rename(files, TestApp.rowOf(secret, "Holiday"), "Trip");
        assertFalse(holiday.exists());
        assertTrue(new File(holiday.getParentFile(), "Trip.mp4." + FileUtils.SECRET_EXTENSION).exists());
        assertNotNull(TestApp.findText(secret, "Trip"));
    }

    /** Made anew from saved state (a rotation, say) with a folder open, the screen keeps that folder. */
    @Test
    public void recreatedKeepsOpenFolder() {
        secretVideo("Movies/Holiday.mp4");
        AppPreferences.putString(AppPreferences.passwordKey, "1234");
        TestApp.startHome();
        // The controller is kept rather than using openSecret, because recreate is called on it
        // below.
        ActivityController<SecretActivity> controller = Robolectric.buildActivity(SecretActivity.class).setup();
        unlock(controller.get());
        TestApp.rowOf(controller.get(), "Movies").performClick();
        TestApp.run(1000);

        // recreate builds a new activity from the saved state. From here on controller.get()
        // returns the new one, so every later lookup goes through the controller.
        controller.recreate();
        TestApp.run(1000);
        assertTrue(controller.get().getCurrentPanel() instanceof FileFragment);
        assertNotNull(TestApp.findText(controller.get(), "Holiday"));
    }

    /**
     * Makes a short video and marks it secret by renaming Holiday.mp4 to Holiday.mp4.<ext>. The
     * test fails if the rename does not happen.
     */
    private static File secretVideo(String path) {
        File video = TestApp.makeVideo(path, 2);
        File secret = new File(video.getPath() + "." + FileUtils.SECRET_EXTENSION);
        assertTrue(video.renameTo(secret));
        return secret;
    }

    /** The secret folder as its start intent opens it, past its PIN (1234). */
    private static SecretActivity openSecret(Intent start) {
        return unlock(Robolectric.buildActivity(SecretActivity.class, start).setup().get());
    }

    /**
     * Takes the pending PIN request, types "1234", returns the result and runs the looper so the
     * folder can load. It works only when the stored PIN is "1234" and a request is pending.
     */
    private static SecretActivity unlock(SecretActivity secret) {
        ShadowActivity.IntentForResult asked = shadowOf(secret).getNextStartedActivityForResult();
        PasswordActivity pin = Robolectric.buildActivity(PasswordActivity.class, asked.intent).setup().get();
        type(pin, "1234");
        shadowOf(secret).receiveResult(asked.intent, shadowOf(pin).getResultCode(), null);
        TestApp.run(1000);
        return secret;
    }

    /**
     * The check item's title tells what its next tap will do: select all, or select none.
     */
    private static String checkTitle(Activity activity) {
        return FileFragmentTest.optionsItem(activity, R.id.menu_check).getTitle().toString();
    }

    /**
     * Returns the count text of the named folder's row, as a string such as "1".
     */
    private static String countOf(Activity activity, String folder) {
        View row = TestApp.rowOf(activity, folder);
        return ((TextView) row.findViewById(R.id.tv_count)).getText().toString();
    }

    /**
     * Each character minus '0' indexes DIGITS, so "12" taps num_1 and then num_2. Only the
     * characters 0 to 9 are valid; any other character gives an index outside the array.
     */
    public static void type(Activity pin, String digits) {
        for (char c : digits.toCharArray()) {
            tap(pin, DIGITS[c - '0']);
        }
    }

    /** A tap on the keypad; the looper runs between taps as between a user's taps. */
    private static void tap(Activity pin, int id) {
        // Idling the main looper after each click runs whatever the click posted. The dots and
        // message are then current before the next tap.
        pin.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
