package video.videoplayer.hdplayer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the tests: media made with Debian's ffmpeg, the app started as a user does. */
public final class TestApp {

    private TestApp() {
    }

    /** A short video (320x240, 10 fps, with a 440 Hz audio track) at a path under external storage. */
    public static File makeVideo(String relativePath, int seconds) {
        // The path is relative to external storage, where the app's scan looks.
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        // The lavfi test pattern and sine tone need no input files. The sine never ends, so -t and
        // -shortest bound the output to the given seconds.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-f", "lavfi",
                "-i", "sine=frequency=440", "-t", String.valueOf(seconds), "-c:v", "mpeg4",
                "-c:a", "aac", "-shortest", file.getAbsolutePath());
        return file;
    }

    /** Runs ffmpeg with the given arguments; the output is the last one. */
    public static void ffmpeg(String... args) {
        // -y overwrites a file an earlier test left; -loglevel error keeps only errors in the
        // console output. ffmpeg must be on the PATH.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-loglevel", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        // ffmpeg does not create folders, so the output's parent is made first; the last argument
        // must be the output path.
        new File(args[args.length - 1]).getParentFile().mkdirs();
        try {
            // inheritIO sends ffmpeg's output to the test console, and no unread pipe can fill and
            // block the process.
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
        // This runs in 50 ms steps: real sleep for worker threads, then the main looper's clock
        // advances by the same. run(1000) is 20 steps; run(120) rounds up to 3 steps, 150 ms.
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop carries on, so the looper still
                // advances the full time.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Makes the given JSON what the database stand-in serves, from the given file. */
    public static void firebaseData(File data, String json) throws IOException {
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The property stays set for the rest of the JVM until cleared (UpdateCheckTest clears it
        // after each test).
        System.setProperty(FirebaseDatabase.DATA_PROPERTY, data.getPath());
    }

    /**
     * Both storage permissions are granted on the shadow application, so the scan runs without a
     * permission prompt.
     */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The launcher screen with the storage permission granted, after its first scan. */
    public static HomeActivity startHome() {
        return startHomeController().get();
    }

    public static ActivityController<HomeActivity> startHomeController() {
        grantStorage();
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // This gives two seconds for the first media scan and the lists it fills.
        run(2000);
        return home;
    }

    /** Runs the app until the condition holds, for at most the given time; the condition's last answer. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // The condition is checked every 100 ms and returns at once if it already holds; one final
        // check after the time is up still counts.
        for (long t = 0; t < millis; t += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run(100);
        }
        return condition.getAsBoolean();
    }

    /** The activity's fragment of the given class, or null. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Only the activity manager's top-level fragments are searched, and the first match in its
        // order wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The shown view whose text is exactly the given one, or null. */
    public static TextView findText(View view, String text) {
        // Views not shown, and all their children, are skipped, so text in a hidden tab or row is
        // never found.
        if (view == null || !view.isShown()) {
            return null;
        }
        // contentEquals compares characters, so styled text matches by content; the match must be
        // the whole text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The search is depth-first, and the first match in child order wins.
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

    /** The list row (the RecyclerView's child) that holds the view. */
    public static View rowOf(View view) {
        assertNotNull(view);
        // The view must sit inside a RecyclerView; the walk stops at the child directly under the
        // list.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The list row that shows the given text. */
    public static View rowOf(Activity activity, String text) {
        View view = findText(activity, text);
        // The text is the failure message, so a missing row names what was looked for.
        assertNotNull(text, view);
        return rowOf(view);
    }
}
