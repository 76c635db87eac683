/*
 * Walks an FTP server through add, edit and delete from the home screen's second tab, checking the
 * tab's list after each step. Each change opens a NetworkConfigActivity built from the intent home
 * started. config pauses home before building that screen, and home is resumed once the screen
 * finishes, so the list is checked after a resume as in real use. fill and text read and write the
 * form fields directly.
 */
package video.videoplayer.hdplayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import video.videoplayer.hdplayer.manager.network.NetworkClientTest;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import video.videoplayer.hdplayer.HomeActivity;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.TestApp;
import video.videoplayer.hdplayer.activity.NetworkConfigActivity;

@RunWith(RobolectricTestRunner.class)
public class NetworkFragmentTest {

    /** Adding a server from the add menu, editing it from its info icon and deleting it show in the tab. */
    @Test
    public void addEditDeleteShowInTab() {
        TestApp.grantStorage();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Tab 1 is the server tab, and the add menu's FTP item starts the config screen for a new
        // server.
        HomeActivity home = controller.get();
        ((TabLayout) home.findViewById(R.id.group_tab)).getTabAt(1).select();
        TestApp.run(500);
        NetworkClientTest.chooseMenu(home, R.id.menu_add_ftp);

        NetworkConfigActivity add = config(controller, shadowOf(home).getNextStartedActivity());
        fill(add, R.id.et_title, "My FTP");
        // A new FTP form already holds port 21.
        assertEquals("21", text(add, R.id.et_port));
        // Saving with only a title is refused: the screen stays open and shows the required-fields
        // toast.
        add.findViewById(R.id.btn_save).performClick();
        assertFalse("a server needs a host", add.isFinishing());
        assertEquals(add.getString(R.string.network_config_required_msg), ShadowToast.getTextOfLatestToast());
        fill(add, R.id.et_host, "192.0.2.7");
        fill(add, R.id.et_user, "me");
        save(controller, add);
        View row = TestApp.rowOf(home, "My FTP");
        assertEquals("FTP", ((android.widget.TextView) row.findViewById(R.id.tv_type)).getText().toString());

        // The row's info icon opens the same config screen, filled with the saved host and user.
        row.findViewById(R.id.iv_info).performClick();
        NetworkConfigActivity edit = config(controller, shadowOf(home).getNextStartedActivity());
        assertEquals("192.0.2.7", text(edit, R.id.et_host));
        assertEquals("me", text(edit, R.id.et_user));
        fill(edit, R.id.et_title, "Office");
        save(controller, edit);
        // Editing the title replaces the row: the old title is gone and "Office" is shown.
        assertNull(TestApp.findText(home, "My FTP"));
        TestApp.rowOf(home, "Office").findViewById(R.id.iv_info).performClick();

        NetworkConfigActivity delete = config(controller, shadowOf(home).getNextStartedActivity());
        delete.onOptionsItemSelected(shadowOf(delete).getOptionsMenu().findItem(R.id.menu_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog deletes the server and finishes the screen. Home is resumed by
        // hand because this path does not go through save.
        TestApp.run(100);
        assertTrue(delete.isFinishing());
        controller.resume();
        TestApp.run(300);
        assertNull(TestApp.findText(home, "Office"));
    }

    /**
     * Fails unless the intent targets NetworkConfigActivity. Home is paused before the config
     * screen is built, as it would be under it.
     */
    private static NetworkConfigActivity config(ActivityController<HomeActivity> home, Intent intent) {
        assertEquals(NetworkConfigActivity.class.getName(), intent.getComponent().getClassName());
        home.pause();
        return Robolectric.buildActivity(NetworkConfigActivity.class, intent).setup().get();
    }

    private static void save(ActivityController<HomeActivity> home, NetworkConfigActivity config) {
        TestApp.run(100); // the save button takes a new tap once its debounce has passed
        config.findViewById(R.id.btn_save).performClick();
        assertTrue(config.isFinishing());
        home.resume();
        TestApp.run(300);
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
