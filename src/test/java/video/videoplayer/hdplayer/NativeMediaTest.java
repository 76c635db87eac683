package video.videoplayer.hdplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tv.renlera.medialibrary.FFMediaInfo;
import video.videoplayer.hdplayer.manager.SettingsManager;
import video.videoplayer.hdplayer.util.ThumbnailLoader;

/** The FFmpeg libraries as the app uses them: folder thumbnails and the codec loading at start. */
@RunWith(RobolectricTestRunner.class)
public class NativeMediaTest {

    /** A listed folder's thumbnail (ThumbnailLoader through FFPicture) is the video's first frame. */
    @Test
    public void folderThumbnailIsARealFrame() throws Exception {
        File video = TestApp.makeVideo("Movies/Holiday.mp4", 2);
        HomeActivity home = TestApp.startHome();
        TestApp.run(1000);

        View row = (View) TestApp.findText(home, "Movies").getParent();
        while (row.findViewById(R.id.iv_thumb) == null) {
            row = (View) row.getParent();
        }
        Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_thumb)).getDrawable()).getBitmap();
        assertEquals(320, shown.getWidth());
        assertEquals(240, shown.getHeight());

        File frame = File.createTempFile("frame", ".png");
        TestApp.ffmpeg("-i", video.getPath(), "-frames:v", "1", "-s", "320x240", frame.getPath());
        BufferedImage expected = ImageIO.read(frame);
        BufferedImage cached = ImageIO.read(ThumbnailLoader.getInstance().getCachedThumb(video.getPath(), 0, true));
        long diff = 0;
        for (int y = 0; y < 240; y += 4) {
            for (int x = 0; x < 320; x += 4) {
                int a = expected.getRGB(x, y);
                int b = cached.getRGB(x, y);
                int c = shown.getPixel(x, y);
                for (int s = 0; s < 24; s += 8) {
                    diff += Math.abs((a >> s & 255) - (b >> s & 255)) + Math.abs((a >> s & 255) - (c >> s & 255));
                }
            }
        }
        assertTrue("mean difference " + diff / (80 * 60 * 6.0), diff / (80 * 60 * 6.0) < 8);
    }

    /** A user codec file that is no library for this host: the toast, the setting off, the bundled ffmpeg. */
    @Test
    @Config(application = UserCodecApp.class)
    public void invalidUserCodecFallsBackToBundled() {
        MyApplication app = MyApplication.getInstance();
        assertTrue(new File(app.getFilesDir(), "libffmpeg-armebi-x64.so").length() > 0);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.codec_invalid_msg)));
        assertFalse(SettingsManager.getInstance().getBoolean(app.getString(R.string.setting_codec_select)));
        File video = TestApp.makeVideo("Movies/a.mp4", 1);
        assertTrue(new FFMediaInfo(video.getPath()).getDurationUs() > 0);
    }

    /** The app with a bogus codec file put in its files dir and the codec setting on before it starts. */
    public static class UserCodecApp extends MyApplication {
        @Override
        public void onCreate() {
            try {
                Files.write(new File(getFilesDir(), "libffmpeg-armebi-x64.so").toPath(), "not a library".getBytes());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(getString(R.string.setting_codec_select), true).commit();
            super.onCreate();
        }
    }
}
