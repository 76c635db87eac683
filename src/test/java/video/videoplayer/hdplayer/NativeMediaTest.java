package video.videoplayer.hdplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tv.renlera.medialibrary.FFMediaInfo;
import video.videoplayer.hdplayer.manager.SettingsManager;

/** The FFmpeg libraries as the app uses them: folder thumbnails and the codec loading at start. */
@RunWith(RobolectricTestRunner.class)
public class NativeMediaTest {

    /** A listed folder shows its video's thumbnail (ThumbnailLoader through FFPicture, then Glide). */
    @Test
    public void folderThumbnailIsARealFrame() throws Exception {
        TestApp.makeVideo("Movies/Holiday.mp4", 2);
        HomeActivity home = TestApp.startHome();
        // Thumbnails load off the main thread, and this extra second lets the frame reach the
        // ImageView.
        TestApp.run(1000);

        View row = TestApp.rowOf(home, "Movies");
        // Glide shows the video's frame in place of the placeholder (which is also the error image).
        Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_thumb)).getDrawable()).getBitmap();
        Bitmap placeholder = ((BitmapDrawable) home.getDrawable(R.drawable.default_thumb)).getBitmap();
        // This compares identity, not pixels: any bitmap other than the placeholder's passes, and
        // the placeholder shown on error fails.
        assertNotSame(placeholder, shown);
    }

    /** A user codec file that is no library for this host: the toast, the setting off, the bundled ffmpeg. */
    @Test
    @Config(application = UserCodecApp.class)
    public void invalidUserCodecFallsBackToBundled() {
        MyApplication app = MyApplication.getInstance();
        // The bogus user file written before start is still in place and not emptied after the
        // fallback.
        assertTrue(new File(app.getFilesDir(), "libffmpeg-armebi-x64.so").length() > 0);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.codec_invalid_msg)));
        assertFalse(SettingsManager.getInstance().getBoolean(app.getString(R.string.setting_codec_select)));
        File video = TestApp.makeVideo("Movies/a.mp4", 1);
        // A duration read from a real video shows that the bundled library did load.
        assertTrue(new FFMediaInfo(video.getPath()).getDurationUs() > 0);
    }

    /** The app with a bogus codec file put in its files dir and the codec setting on before it starts. */
    public static class UserCodecApp extends MyApplication {
        @Override
        public void onCreate() {
            try {
                // This is written before super.onCreate, because the codec is chosen during the
                // app's start.
                Files.write(new File(getFilesDir(), "libffmpeg-armebi-x64.so").toPath(), "not a library".getBytes());
            } catch (Exception e) {
                // The checked exception is rethrown, since a test without its bogus file would
                // prove nothing.
                throw new IllegalStateException(e);
            }
            // commit writes synchronously, so the setting is on disk before super.onCreate reads
            // it.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(getString(R.string.setting_codec_select), true).commit();
            super.onCreate();
        }
    }
}
