/*
 * Drives the home screen's Network tab and the player under Robolectric against the loopback
 * servers from NetServers. Each test saves one server config into Realm, opens the tab, and clicks
 * rows, polling with TestApp.waitFor because listing and loading finish off the main thread.
 * browse covers one protocol from start to end: listing, thumbnail, folder navigation, subtitle
 * download, ranged reads through the client's proxy URL, playback, the embedded subtitle track,
 * and the played-progress bar. The other tests cover a wrong password, closing the home screen
 * after a video is chosen, and the Wi-Fi-only setting.
 */
package video.videoplayer.hdplayer.manager.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.realm.Realm;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.HomeActivity;
import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.TestApp;
import video.videoplayer.hdplayer.activity.PlayerActivity;
import video.videoplayer.hdplayer.activity.PlayerTest;
import video.videoplayer.hdplayer.fragment.NetworkFragment;
import video.videoplayer.hdplayer.model.NetworkConfig;
import video.videoplayer.hdplayer.model.NetworkConfig.NetworkType;
import video.videoplayer.hdplayer.model.VideoMetadata;

/** Browsing, thumbnails, streaming, playing, progress and subtitles of saved FTP, SMB and WebDAV servers, against real loopback servers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    /**
     * Starts the servers once for the class; every test shares them.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        NetServers.start();
    }

    @AfterClass
    public static void stopServers() {
        NetServers.stop();
    }

    @Test
    public void ftpBrowsesStreamsAndDownloadsSubtitle() throws Exception {
        browse(NetworkType.FTP);
    }

    @Test
    public void smbBrowsesStreamsAndDownloadsSubtitle() throws Exception {
        browse(NetworkType.SMB);
    }

    @Test
    public void webdavBrowsesStreamsAndDownloadsSubtitle() throws Exception {
        browse(NetworkType.WEBDAV);
    }

    /** A wrong password shows each protocol's message and lists nothing. */
    @Test
    public void wrongPasswordShowsMessage() {
        // Matched to types by index: FTP expects its not-logged-in text, while SMB and WebDAV
        // expect the unauthorized text.
        int[] messages = {R.string.network_not_logged_in, R.string.network_unauthorized, R.string.network_unauthorized};
        NetworkType[] types = {NetworkType.FTP, NetworkType.SMB, NetworkType.WEBDAV};
        for (int i = 0; i < types.length; i++) {
            NetworkConfig config = NetServers.config(types[i], "wrong");
            HomeActivity home = openTab(config);
            // Cleared so a toast from an earlier protocol cannot satisfy the wait.
            ShadowToast.reset();
            click(find(home, config._title));
            String expected = home.getString(messages[i]);
            assertTrue(types[i] + " toast", TestApp.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 15000));
            // The share's folder must not be listed after a failed login.
            assertEquals(null, find(home, "Movies"));
            // Finished before the next protocol, which opens a new home screen.
            home.finish();
        }
    }

    private void browse(NetworkType type) throws Exception {
        NetworkConfig config = NetServers.config(type, NetServers.PASS);
        HomeActivity home = openTab(config);
        // Clicking the saved server's row lists the share's root.
        click(find(home, config._title));
        assertTrue("share listed", TestApp.waitFor(() -> find(home, "Movies") != null, 15000));
        // The network thumbnail setting is on by default: the video's row shows a frame of it.
        assertTrue("thumbnail shown", TestApp.waitFor(() -> showsFrame(home, "Top"), 15000));

        click(find(home, "Movies"));
        assertTrue("folder entered", TestApp.waitFor(() -> find(home, "Clip") != null, 15000));
        // Checks the list was replaced by the folder's contents, not added to.
        assertEquals(null, find(home, "Top"));
        // The same client instance the app uses for this protocol, found by the type's name.
        NetworkClient client = MyApplication.getInstance().getNetworkClient(type.name());
        AtomicReference<ArrayList<String>> subs = new AtomicReference<>();
        // The callback stores the list of downloaded paths; the assertions require exactly one
        // file, with Clip.srt's bytes.
        client.downloadFiles(config, "Clip", subs::set);
        assertTrue("subtitle downloaded", TestApp.waitFor(() -> subs.get() != null, 15000));
        assertEquals(1, subs.get().size());
        assertArrayEquals(Files.readAllBytes(new File(NetServers.share, "Movies/Clip.srt").toPath()),
                Files.readAllBytes(new File(subs.get().get(0)).toPath()));

        home.onBackPressed();
        assertTrue("back up", TestApp.waitFor(() -> find(home, "Top") != null, 15000));
        click(find(home, "Top"));
        // Clicking a video row starts the player; Robolectric records the intent instead of
        // launching it.
        Intent play = shadowOf(home).getNextStartedActivity();
        assertNotNull("player started", play);
        VideoMetadata video = null;
        // Takes the VideoMetadata extra under whatever key it was put.
        for (String key : play.getExtras().keySet()) {
            if (play.getExtras().get(key) instanceof VideoMetadata) {
                video = (VideoMetadata) play.getExtras().get(key);
            }
        }
        // Maps the video's path on the server to a local URL that streams it.
        String proxy = client.resolveUrl(video.realmGet$_fullPath());
        assertNotNull(proxy);
        byte[] file = Files.readAllBytes(new File(NetServers.share, "Top.mp4").toPath());
        HttpURLConnection conn = (HttpURLConnection) new URL(proxy).openConnection();
        // An inclusive range, so 100-299 asks for 200 bytes and must get a 206 with file bytes 100
        // to 299.
        conn.setRequestProperty("Range", "bytes=100-299");
        assertEquals(206, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            assertArrayEquals(Arrays.copyOfRange(file, 100, 300), in.readAllBytes());
        }
        // A range whose end lies past the file gets the bytes from its start to the file's end.
        conn = (HttpURLConnection) new URL(proxy).openConnection();
        // For a file of length L, the range L-100 to L+1000 yields 100 bytes.
        conn.setRequestProperty("Range", "bytes=" + (file.length - 100) + "-" + (file.length + 1000));
        assertEquals(100, conn.getContentLengthLong());
        try (InputStream in = conn.getInputStream()) {
            assertArrayEquals(Arrays.copyOfRange(file, file.length - 100, file.length), in.readAllBytes());
        }

        // The player plays the video from its proxy url in FFmpeg mode.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, play).setup();
        PlayerActivity player = controller.get();
        PlayerTest.surfaceAppears(player);
        assertEquals("FFmpeg", PlayerTest.text(player, R.id.tv_debug_type));
        // The clip lasts 4 s, so the total shows "00:04".
        assertTrue("duration shown", TestApp.waitFor(() -> "00:04".equals(PlayerTest.text(player, R.id.tv_total)), 10000));
        int first = PlayerTest.seek(player).getProgress();
        // Runs 1.5 s of playback; the seek bar must move past its first reading.
        TestApp.run(1500);
        assertTrue("position advances", PlayerTest.seek(player).getProgress() > first);

        // The subtitle button lists the video's embedded track by its language.
        player.findViewById(R.id.iv_subtitle).performClick();
        TestApp.run(100);
        ListView tracks = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first entry is the embedded track's language tag, set by ffmpeg in NetServers.
        assertEquals("eng", tracks.getItemAtPosition(0));
        tracks.performItemClick(null, 0, 0);
        // "Inside" is the embedded cue, shown from 0 to 4 s.
        assertTrue("embedded cue shown", TestApp.waitFor(() -> TestApp.findText(player, "Inside") != null, 3000));

        // Back from the player, the video's row shows how far it was played.
        controller.pause().stop().destroy();
        assertTrue("progress shown", TestApp.waitFor(() -> ((ProgressBar) TestApp.rowOf(find(home, "Top"))
                .findViewById(R.id.pb_played)).getProgress() > 0, 5000));
        home.finish();
    }

    /** Closing the home screen while the rows of a chosen video's share are still watched closes cleanly. */
    @Test
    public void homeClosesAfterVideoChosen() {
        NetworkConfig config = NetServers.config(NetworkType.FTP, NetServers.PASS);
        ActivityController<HomeActivity> controller = openTabController(config);
        HomeActivity home = controller.get();
        click(find(home, config._title));
        // Waits for "Top", the video row, since that is the row clicked next.
        assertTrue("share listed", TestApp.waitFor(() -> find(home, "Top") != null, 15000));
        click(find(home, "Top"));
        assertNotNull("player started", shadowOf(home).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    /** With "Use mobile data" off, a server opens on Wi-Fi only; on mobile data a message tells why. */
    @Test
    public void mobileDataOffOpensOnWifiOnly() {
        NetworkConfig config = NetServers.config(NetworkType.FTP, NetServers.PASS);
        HomeActivity home = openTab(config);
        // Set after openTab, so the change holds only for this test's clicks.
        AppPreferences.putBoolean(AppPreferences.lteEnableKey, false);
        ShadowConnectivityManager networks = shadowOf(home.getSystemService(ConnectivityManager.class));
        // Leaves a single connected mobile network, so no Wi-Fi is present.
        networks.clearAllNetworks();
        networks.addNetwork(ShadowNetwork.newInstance(1),
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        click(find(home, config._title));
        // Checked at once, without polling, since the refusal comes before any network work.
        assertEquals(home.getString(R.string.network_wifi_required_msg), ShadowToast.getTextOfLatestToast());

        // Wi-Fi is added next to the mobile network, which stays connected.
        networks.addNetwork(ShadowNetwork.newInstance(2),
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        click(find(home, config._title));
        assertTrue("share listed", TestApp.waitFor(() -> find(home, "Movies") != null, 15000));
        home.finish();
    }

    /** Whether the row showing the text shows a picture other than the placeholder. */
    private static boolean showsFrame(HomeActivity home, String text) {
        // Compares the row's bitmap with the placeholder's by reference.
        ImageView thumb = TestApp.rowOf(find(home, text)).findViewById(R.id.iv_thumb);
        Bitmap placeholder = ((BitmapDrawable) home.getDrawable(R.drawable.ico_network_video)).getBitmap();
        return thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap() != placeholder;
    }

    /** A text shown in the Network tab; the Folder tab beside it may list a local "Movies". */
    private static TextView find(HomeActivity home, String text) {
        // Searches only the Network fragment's view, so the Folder tab's rows are never matched.
        return TestApp.findText(TestApp.fragment(home, NetworkFragment.class).getView(), text);
    }

    /** The home screen on its Network tab with the given servers saved. */
    public static HomeActivity openTab(NetworkConfig... configs) {
        return openTabController(configs).get();
    }

    private static ActivityController<HomeActivity> openTabController(NetworkConfig... configs) {
        // Storage is granted before the home screen starts.
        TestApp.grantStorage();
        Realm realm = Realm.getDefaultInstance();
        // Every saved config is replaced, so each test sees exactly the servers it passes.
        realm.executeTransaction(r -> {
            r.delete(NetworkConfig.class);
            for (NetworkConfig config : configs) {
                r.copyToRealmOrUpdate(config);
            }
        });
        realm.close();
        ActivityController<HomeActivity> home = TestApp.startHomeController();
        TabLayout tabs = home.get().findViewById(R.id.group_tab);
        // The tab at index 1 is the Network tab.
        tabs.getTabAt(1).select();
        // Runs 500 ms so the fragment can load its rows.
        TestApp.run(500);
        return home;
    }

    /** Chooses the item of the home screen's action bar menu, as a tap on it does. */
    public static void chooseMenu(HomeActivity home, int id) {
        android.view.MenuItem item = ((android.support.v7.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(id);
        assertNotNull(item);
        // Goes through the activity's menu handler as a tap on the options panel does.
        home.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** Clicks the list row holding the view. */
    public static void click(View view) {
        // Then runs 100 ms so the work the click posts gets done.
        TestApp.rowOf(view).performClick();
        TestApp.run(100);
    }
}
