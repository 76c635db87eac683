package video.videoplayer.hdplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import video.videoplayer.hdplayer.HomeActivity;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.TestApp;
import video.videoplayer.hdplayer.manager.network.NetServers;
import video.videoplayer.hdplayer.manager.network.NetworkClientTest;

/** The SMB scan, pointed (by hdplayer.scan.subnet) at loopback with Samba and a NetBIOS responder. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSMBScanActivityTest {

    /**
     * Started once for all tests, not for each, and stopped after the last one.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        NetServers.start();
    }

    @AfterClass
    public static void stopServers() {
        NetServers.stop();
    }

    /** The Network tab's SMB item scans, lists the host; choosing it and next fills the config screen. */
    @Test
    public void scanListsHostAndNextOpensConfig() {
        // Guards the premise: the property must already point at loopback, or the scan would never
        // reach NetServers.
        assertEquals("127.0.0.1", System.getProperty("hdplayer.scan.subnet"));
        // The SMB menu item of the Network tab only starts an activity; the test builds the scan
        // screen itself from that captured intent.
        HomeActivity home = NetworkClientTest.openTab();
        NetworkClientTest.chooseMenu(home, R.id.menu_add_smb);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NetworkSMBScanActivity.class.getName(), intent.getComponent().getClassName());

        NetworkSMBScanActivity scan = scanned(intent);
        RecyclerView list = scan.findViewById(R.id.recyclerView);
        // Exactly one host must be found, the loopback one.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        // The display name is the one the NetBIOS responder gives as NetServers.HOST.
        assertEquals(NetServers.HOST, ((TextView) row.findViewById(R.id.displayerName)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.ipAddress)).getText().toString());

        // Clicking the row selects it; next then finishes the scan and passes host, SMB port 445
        // and the name as title to the config screen.
        row.performClick();
        scan.findViewById(R.id.btnNext).performClick();
        assertTrue(scan.isFinishing());
        Intent next = shadowOf(scan).getNextStartedActivity();
        NetworkConfigActivity config = Robolectric.buildActivity(NetworkConfigActivity.class, next).setup().get();
        assertEquals("127.0.0.1", ((EditText) config.findViewById(R.id.et_host)).getText().toString());
        assertEquals("445", ((EditText) config.findViewById(R.id.et_port)).getText().toString());
        assertEquals(NetServers.HOST, ((EditText) config.findViewById(R.id.et_title)).getText().toString());
    }

    /** Where no host answers, the scan ends with the spinner hidden, no row, and rescan offered. */
    @Test
    public void scanEndsWhenNothingAnswers() {
        // An address no server listens on, so the scan must end with no row.
        System.setProperty("hdplayer.scan.subnet", "127.0.1.1");
        try {
            NetworkSMBScanActivity scan = scanned(new Intent());
            assertEquals(0, ((RecyclerView) scan.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
            // Rescan is offered once the scan ends empty.
            assertEquals(View.VISIBLE, scan.findViewById(R.id.rescanBtn).getVisibility());
        } finally {
            System.setProperty("hdplayer.scan.subnet", "127.0.0.1");
        }
    }

    /**
     * The spinner going from visible to anything else marks the scan's end; after 60000 ms of
     * waiting the test fails with "scan ended".
     */
    private static NetworkSMBScanActivity scanned(Intent intent) {
        NetworkSMBScanActivity scan = Robolectric.buildActivity(NetworkSMBScanActivity.class, intent).setup().get();
        View spinner = scan.findViewById(R.id.pbLoading);
        assertTrue("scan ended", TestApp.waitFor(() -> spinner.getVisibility() != View.VISIBLE, 60000));
        return scan;
    }
}
