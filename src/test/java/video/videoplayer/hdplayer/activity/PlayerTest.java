package video.videoplayer.hdplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import io.realm.Realm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import tv.renlera.medialibrary.FFSurfaceView;

import video.videoplayer.hdplayer.HomeActivity;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.TestApp;
import video.videoplayer.hdplayer.contract.DecoderType;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** A local video opened from the list; the host's MediaCodec knows no format, so FFmpeg plays it. */
    @Test
    public void localVideoPlaysInFfmpeg() {
        File file = TestApp.makeVideo("Movies/Holiday.mp4", 6);
        HomeActivity home = TestApp.startHome();
        PlayerActivity player = open(home, stored(file));
        assertEquals(DecoderType.SW, player.player.getDecoderType());
        assertEquals("FFmpeg", text(player, R.id.tv_debug_type));
        assertEquals("00:06", text(player, R.id.tv_total));
        int first = seek(player).getProgress();
        TestApp.run(1500);
        assertTrue(seek(player).getProgress() > first);
    }

    static VideoMetadata stored(File file) {
        Realm realm = AppSettings.getRealm();
        try {
            for (VideoMetadata md : realm.copyFromRealm(AppSettings.findByDirectory(realm, file.getParent()))) {
                if (file.getAbsolutePath().equals(md.realmGet$_fullPath())) {
                    return md;
                }
            }
        } finally {
            realm.close();
        }
        throw new AssertionError("not stored: " + file);
    }

    /** Opens the player as FileFragment does, then lets its surface appear as Android would. */
    static PlayerActivity open(HomeActivity home, VideoMetadata md) {
        PlayerActivity.start(home, md, null, -1.0f, null, false, FFSurfaceView.RenderMode.NORMAL, 0, false);
        Intent intent = shadowOf(home).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        surfaceAppears(player);
        return player;
    }

    /** Android's part: the surface view's surface exists; then the decoders run. */
    static void surfaceAppears(PlayerActivity player) {
        for (int i = 0; i < 4; i++) {
            SurfaceView view = player.getSurfaceView();
            ((SurfaceHolder.Callback) view).surfaceCreated(view.getHolder());
            TestApp.run(1500);
            if (view == player.getSurfaceView()) {
                return;
            }
        }
    }

    static SeekBar seek(PlayerActivity player) {
        return player.findViewById(R.id.sb_seek);
    }

    static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }
}
