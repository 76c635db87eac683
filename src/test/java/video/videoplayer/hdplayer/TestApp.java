package video.videoplayer.hdplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests: media made with Debian's ffmpeg, the app started as a user does. */
public final class TestApp {

    private TestApp() {
    }

    /** A short video (320x240, 10 fps, with a 440 Hz audio track) at a path under external storage. */
    public static File makeVideo(String relativePath, int seconds) {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-f", "lavfi",
                "-i", "sine=frequency=440", "-t", String.valueOf(seconds), "-c:v", "mpeg4",
                "-c:a", "aac", "-shortest", file.getAbsolutePath());
        return file;
    }

    /** Runs ffmpeg with the given arguments; the output is the last one. */
    public static void ffmpeg(String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-loglevel", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        new File(args[args.length - 1]).getParentFile().mkdirs();
        try {
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("ffmpeg failed: " + cmd);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets background threads and the main looper run for about the given time. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The launcher screen with the storage permission granted, after its first scan. */
    public static HomeActivity startHome() {
        grantStorage();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        run(2000);
        return home;
    }

    /** The shown view whose text is exactly the given one, or null. */
    public static TextView findText(View view, String text) {
        if (view == null || !view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }
}
