/*
 * Plays real video files in PlayerActivity under Robolectric and watches its subtitle view. It
 * checks the timing of external SRT cues and embedded cues, switching between SMI, SRT and
 * embedded tracks, the show switch, and dragging the subtitle to a new place. TestApp makes the
 * test videos, ffmpeg muxes embedded tracks into them, and subtitle files are written beside them
 * with the video's base name. play starts the player the way its start method sends it, builds it
 * from the sent intent and gives it a surface. shown and waitFor then poll editableSubtitleView,
 * and player positions are compared in microseconds.
 */
package video.videoplayer.hdplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import tv.renlera.medialibrary.FFSurfaceView;
import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.TestApp;
import video.videoplayer.hdplayer.contract.DecoderType;
import video.videoplayer.hdplayer.manager.PlaybackController;
import video.videoplayer.hdplayer.model.VideoMetadata;

@RunWith(RobolectricTestRunner.class)
public class SubtitleTest {

    /**
     * Fills only the path and name fields. The regex drops the last extension: "Talk.mp4" gives
     * "Talk", "a.b.mkv" gives "a.b". The folder name is the parent's own name, such as "Movies".
     */
    static VideoMetadata metadata(File video) {
        VideoMetadata md = new VideoMetadata();
        md.realmSet$_fullPath(video.getPath());
        md.realmSet$_dirPath(video.getParent());
        md.realmSet$_displayFileName(video.getName().replaceAll("\\.[^.]*$", ""));
        md.realmSet$_displayDirName(video.getParentFile().getName());
        return md;
    }

    /** Starts the player as the file list does (FFmpeg decoder) and gives it its surface. */
    static PlayerActivity play(File video) {
        TestApp.grantStorage();
        Application app = RuntimeEnvironment.getApplication();
        PlayerActivity.start(app, metadata(video), null, -1f, DecoderType.SW, true,
                FFSurfaceView.RenderMode.NORMAL, 0, false);
        // PlayerActivity.start sends its intent through the application, so the intent is read
        // back from the application's shadow and used to build the activity.
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        giveSurface(activity);
        TestApp.run(1500);
        return activity;
    }

    static void giveSurface(PlayerActivity activity) {
        // No real surface is created under Robolectric. The view is therefore cast to
        // SurfaceHolder.Callback, and surfaceCreated is called on it directly with its own holder.
        SurfaceView view = activity.getSurfaceView();
        ((SurfaceHolder.Callback) view).surfaceCreated(view.getHolder());
    }

    static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String shown(PlayerActivity activity) {
        View view = activity.editableSubtitleView;
        // null means the view is hidden, while "" means it is shown with no text. Tests tell the
        // two apart.
        if (!view.isShown()) {
            return null;
        }
        return ((TextView) view.findViewById(R.id.tv_subtitle)).getText().toString();
    }

    /** Waits (up to 6 s) until the shown text is the given one. */
    static String waitFor(PlayerActivity activity, String text) {
        // The text on screen is returned whether or not it matched in time, so the caller's
        // assertEquals reports what was actually shown.
        TestApp.waitFor(() -> String.valueOf(text).equals(shown(activity)), 6000);
        return shown(activity);
    }

    /** An SRT beside the video shows its cue from its start to its end. */
    @Test
    public void srtCueShowsAtItsTime() throws Exception {
        File video = TestApp.makeVideo("Movies/Talk.mp4", 6);
        write(new File(video.getParent(), "Talk.srt"),
                "1\n00:00:00,500 --> 00:00:02,500\nHello there\n\n");
        PlayerActivity activity = play(video);
        assertEquals("Hello there", waitFor(activity, "Hello there"));
        // 2,600,000 µs is 2.6 s, 0.1 s past the cue's end. The check after it needs more than 2.4
        // s, 0.1 s before that end.
        assertTrue(activity.getPlayer().getPosition() < 2_600_000L);
        String after = waitFor(activity, "");
        assertTrue(activity.getPlayer().getPosition() + "us", activity.getPlayer().getPosition() > 2_400_000L);
        assertEquals("", after);
    }

    /** The subtitle button lists the SMI file and the embedded track; each choice shows its text. */
    @Test
    public void choosingATrackSwitchesText() throws Exception {
        File plain = TestApp.makeVideo("Movies/src.mp4", 30);
        File srt = new File(plain.getParent(), "src.srt");
        // Short cues all along: a seek lands past the cues that began before it.
        StringBuilder cues = new StringBuilder();
        // Cue i covers 2i to 2i+2 seconds: i = 0 gives 0–2 s and i = 14 gives 28–30 s. The cues
        // run back to back over the whole 30 s video.
        for (int i = 0; i < 15; i++) {
            cues.append(i + 1).append(String.format("\n00:00:%02d,000 --> 00:00:%02d,000\nInside text\n\n", i * 2, i * 2 + 2));
        }
        write(srt, cues.toString());
        File video = new File(plain.getParent(), "Film.mkv");
        // "-map 0" and "-map 1" keep every stream of both inputs. "-c copy" copies them unchanged,
        // and "-c:s srt" stores the subtitle stream as SRT inside the MKV.
        TestApp.ffmpeg("-i", plain.getPath(), "-i", srt.getPath(), "-map", "0", "-map", "1",
                "-c", "copy", "-c:s", "srt", video.getPath());
        srt.delete();
        write(new File(video.getParent(), "Film.srt"),
                "1\n00:00:00,000 --> 00:00:30,000\nFrom srt\n\n");
        write(new File(video.getParent(), "Film.smi"), "<SAMI><BODY>\n<SYNC Start=0><P Class=KRCC>From smi\n"
                + "<SYNC Start=30000><P Class=KRCC>&nbsp;\n</BODY></SAMI>\n");
        PlayerActivity activity = play(video);
        // With Film.srt and Film.smi both beside the video, the SRT cue is the one shown first.
        assertEquals("From srt", waitFor(activity, "From srt"));

        assertEquals("From smi", choose(activity, "Film.smi"));
        assertEquals("Inside text", choose(activity, null));
    }

    /** An embedded cue shows until its end: nothing is shown before the next cue starts. */
    @Test
    public void embeddedCueEndsAtItsEnd() throws Exception {
        // Two cues, 2–3 s and 4–5 s, with a one-second gap between them.
        File plain = TestApp.makeVideo("Movies/gap.mp4", 6);
        File srt = new File(plain.getParent(), "gap.srt");
        write(srt, "1\n00:00:02,000 --> 00:00:03,000\nFirst\n\n2\n00:00:04,000 --> 00:00:05,000\nSecond\n\n");
        File video = new File(plain.getParent(), "Gap.mkv");
        TestApp.ffmpeg("-i", plain.getPath(), "-i", srt.getPath(), "-c", "copy", "-c:s", "srt", video.getPath());
        srt.delete();
        PlayerActivity activity = play(video);
        assertEquals("First", waitFor(activity, "First"));
        assertEquals("", waitFor(activity, ""));
        // Between 2.9 s and 4.0 s means the text cleared close to First's end, not when Second
        // started.
        long position = activity.getPlayer().getPosition();
        assertTrue(position + "us", position > 2_900_000L && position < 4_000_000L);
    }

    /** Clicks the subtitle button and picks the named item (null: the last, the embedded track). */
    static String choose(PlayerActivity activity, String name) {
        activity.findViewById(R.id.iv_subtitle).performClick();
        TestApp.run(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The default is the last item. The loop keeps the last item whose text equals name. For a
        // null name nothing equals it, so the last item, the embedded track, is clicked.
        int index = list.getCount() - 1;
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).equals(name)) {
                index = i;
            }
        }
        list.performItemClick(list.getChildAt(index), index, index);
        TestApp.run(300);
        // The expected text is fixed to the two texts choosingATrackSwitchesText uses, so this
        // helper fits only that test.
        String expected = name == null ? "Inside text" : "From smi";
        return waitFor(activity, expected);
    }

    /** The show setting off (the quick panel's switch) hides the subtitle; on shows it again. */
    @Test
    public void showSettingHides() throws Exception {
        File video = TestApp.makeVideo("Movies/Quiet.mp4", 30);
        write(new File(video.getParent(), "Quiet.srt"), "1\n00:00:00,000 --> 00:00:30,000\nWords\n\n");
        PlayerActivity activity = play(video);
        assertEquals("Words", waitFor(activity, "Words"));
        // A long click on the play button opens the quick panel. Its subtitle tab holds the
        // sw_visible switch.
        activity.onLongClick(activity.findViewById(R.id.iv_play));
        activity.findViewById(R.id.tab_substitle).performClick();
        TestApp.run(200);
        android.widget.CompoundButton sw = activity.findViewById(R.id.sw_visible);
        assertTrue(sw.isChecked());
        sw.performClick();
        TestApp.run(500);
        // Turning the switch off hides the view itself, so shown returns null and not "".
        assertEquals(null, shown(activity));
        sw.performClick();
        assertEquals("Words", waitFor(activity, "Words"));
    }

    /** A long press enters edit mode; a drag up moves the subtitle, the place is kept. */
    @Test
    public void dragMovesSubtitleAndKeepsPlace() throws Exception {
        File video = TestApp.makeVideo("Movies/Move.mp4", 30);
        write(new File(video.getParent(), "Move.srt"), "1\n00:00:00,000 --> 00:00:30,000\nMove me\n\n");
        PlayerActivity activity = play(video);
        waitFor(activity, "Move me");
        View group = activity.findViewById(R.id.group_subtitle);
        // The subtitle's place is its bottom margin, read before the drag to compare with after
        // it.
        int before = ((ViewGroup.MarginLayoutParams) activity.editableSubtitleView.getLayoutParams()).bottomMargin;
        group.performLongClick();
        TestApp.run(100);
        // A long click turns edit mode on and pauses playback.
        assertTrue(activity.editableSubtitleView.getEditModeLiveData().getValue());
        assertEquals(PlaybackController.PlaybackState.PAUSE, activity.getPlayer().getState());
        long t = SystemClock.uptimeMillis();
        float y = 500;
        // The press is at y = 500, followed by ten moves of 10 px up each, ending at y = 400. The
        // release goes to the subtitle view itself, also at y = 400.
        group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            group.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, y - i * 10, 0));
        }
        activity.editableSubtitleView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y - 100, 0));
        int after = ((ViewGroup.MarginLayoutParams) activity.editableSubtitleView.getLayoutParams()).bottomMargin;
        assertTrue(before + " -> " + after, after > before);
        // The new margin is stored under subtitleBottomMarginKey, so the place is kept.
        assertEquals(after, AppPreferences.getInt(AppPreferences.subtitleBottomMarginKey, -1));
        // A move with no change of place does not move it further.
        group.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 10, y, 0));
        // A press and a move at the same y give a zero change, which leaves the margin as it was.
        group.dispatchTouchEvent(MotionEvent.obtain(t, t + 31, MotionEvent.ACTION_MOVE, 10, y, 0));
        assertEquals(after, ((ViewGroup.MarginLayoutParams) activity.editableSubtitleView.getLayoutParams()).bottomMargin);
        assertNotEquals(0, after);
    }
}
