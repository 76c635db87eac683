/*
 * Plays generated video files end to end in PlayerActivity. TestApp.makeVideo writes the file,
 * stored reads its VideoMetadata back from Realm, and openController starts the player as home
 * would, builds it from the captured intent and calls surfaceAppears to hand it a surface. Each
 * controller goes into the static opened list, which closeOpened, run by the test application
 * after each test, destroys. Seek bar progress is read in whole seconds and player positions in
 * microseconds, hence the divisions by 1_000_000.
 */
package video.videoplayer.hdplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import tv.renlera.medialibrary.FFSurfaceView;

import video.videoplayer.hdplayer.HomeActivity;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.TestApp;
import video.videoplayer.hdplayer.adapter.PlayerMovListAdapter;
import video.videoplayer.hdplayer.manager.PlaybackController;
import video.videoplayer.hdplayer.contract.DecoderType;
import video.videoplayer.hdplayer.contract.PlayerController;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** A local video opened from the list: the host's MediaCodec has no decoder, so it falls back to FFmpeg. */
    @Test
    public void mediaCodecFailsFallsBackToFfmpeg() {
        // No hostDecoders call here, so MediaCodec finds no decoder for the 6 s file.
        File file = TestApp.makeVideo("Movies/Holiday.mp4", 6);
        HomeActivity home = TestApp.startHome();
        PlayerActivity player = open(home, stored(file));
        assertEquals(DecoderType.SW, player.player.getDecoderType());
        assertEquals("FFmpeg", text(player, R.id.tv_debug_type));
        // The total comes from the file: 6 s shows as 00:06.
        assertEquals("00:06", text(player, R.id.tv_total));
        int first = seek(player).getProgress();
        TestApp.run(1500);
        // The position must move on within 1.5 s, so the fallback really plays.
        assertTrue(seek(player).getProgress() > first);
    }

    /** MediaCodec plays when the host has decoders; the decode-mode button goes to FFmpeg, then ExoPlayer. */
    @Test
    public void decoderSwitchPlaysInEachMode() {
        File file = TestApp.makeVideo("Movies/Holiday.mp4", 20);
        // Registers decoders and tracks for this path, so the first mode can be MediaCodec.
        hostDecoders(file);
        PlayerActivity player = open(TestApp.startHome(), stored(file));

        String[] modes = {"MediaCodec", "FFmpeg", "ExoPlayer"};
        // Round 0 checks the starting mode; each later round clicks decode-mode once and gives the
        // surface again, in case the switch replaced the surface view.
        for (int i = 0; i < modes.length; i++) {
            if (i > 0) {
                player.findViewById(R.id.iv_decode_mode).performClick();
                TestApp.run(300);
                surfaceAppears(player);
            }
            assertEquals(modes[i], text(player, R.id.tv_debug_type));
            // The total must read 00:20 in every mode; the mode name is the assertion's message.
            assertEquals(modes[i], "00:20", text(player, R.id.tv_total));
            int first = seek(player).getProgress();
            TestApp.run(1500);
            assertTrue(modes[i] + " at " + first, seek(player).getProgress() > first);
        }
    }

    /** A drag on the seek bar moves the position; pause holds it; it is saved at exit and the next play resumes there. */
    @Test
    public void seekPauseAndResume() {
        File file = TestApp.makeVideo("Movies/Holiday.mp4", 10);
        HomeActivity home = TestApp.startHome();
        ActivityController<PlayerActivity> controller = openController(home, stored(file));
        PlayerActivity player = controller.get();
        // 0.6 of a 10 s file is 6 s; up to 8 is allowed for the second of play after the drag.
        drag(seek(player), 0.6f);
        TestApp.run(1000);
        int sought = seek(player).getProgress();
        assertTrue("at " + sought, sought >= 6 && sought <= 8);

        // The play button toggles to pause; the position read 500 ms later must not change over
        // the next 1.5 s.
        player.findViewById(R.id.iv_play).performClick();
        TestApp.run(500);
        int paused = seek(player).getProgress();
        TestApp.run(1500);
        assertEquals(paused, seek(player).getProgress());
        assertEquals(PlaybackController.PlaybackState.PAUSE, player.player.getState());

        // Destroying the activity saves the position, so a fresh read of the record holds the
        // paused second.
        controller.pause().stop().destroy();
        VideoMetadata again = stored(file);
        assertEquals(paused, again.realmGet$_playedTimeSec());
        PlayerActivity next = open(home, again);
        assertTrue(seek(next).getProgress() >= paused);
        // The reopened player resumes at the saved second, within one second.
        assertEquals(paused, (int) (next.player.getPosition() / 1_000_000L), 1);
    }

    /** Next plays the following video of the folder; with shuffle on, next follows the shuffled order. */
    @Test
    public void nextAndShuffle() {
        // Four files in one folder fill the player's list; the order is copied before shuffle
        // changes it.
        File a = TestApp.makeVideo("Movies/A.mp4", 20);
        TestApp.makeVideo("Movies/B.mp4", 20);
        TestApp.makeVideo("Movies/C.mp4", 20);
        TestApp.makeVideo("Movies/D.mp4", 20);
        PlayerActivity player = open(TestApp.startHome(), stored(a));
        List<VideoMetadata> order = new ArrayList<>(player.videoList);
        VideoMetadata first = player.player.getMetadata();
        assertEquals(a.getAbsolutePath(), first.realmGet$_fullPath());

        player.findViewById(R.id.iv_next).performClick();
        surfaceAppears(player);
        // Next plays the element after the first in that order.
        assertEquals(order.get(order.indexOf(first) + 1), player.player.getMetadata());
        assertEquals(player.player.getMetadata().realmGet$_displayFileName(), player.getTitle().toString());

        // Shuffle puts the current video at the head of the shuffled list, so the next click plays
        // index 1.
        player.findViewById(R.id.cb_shuffle).performClick();
        VideoMetadata current = player.player.getMetadata();
        RecyclerView list = player.findViewById(R.id.rv_list);
        List<VideoMetadata> shuffled = ((PlayerMovListAdapter) list.getAdapter()).getItems();
        assertEquals(current, shuffled.get(0));
        player.findViewById(R.id.iv_next).performClick();
        surfaceAppears(player);
        assertEquals(shuffled.get(1), player.player.getMetadata());

        // A shorter list in place of the shown one: the rows past it go.
        player.findViewById(R.id.iv_open_list).performClick();
        // The list panel is opened and laid out before its items are replaced.
        TestApp.run(300);
        ((PlayerMovListAdapter) list.getAdapter()).setItems(new ArrayList<>(shuffled.subList(0, 1)));
        TestApp.run(1000);
        // After layout only one row remains, the one the new list holds.
        assertEquals(1, list.getChildCount());
    }

    /** Progress while only the video's duration is known is progress, not the end. */
    @Test
    public void progressAgainstFallbackDuration() {
        List<Long> seen = new ArrayList<>();
        // A controller made with null, driven only through its setters and listener.
        PlaybackController playback = new PlaybackController(null);
        playback.setListener(new PlaybackController.PlaybackListener() {
            public void onStateChanged(PlaybackController.PlaybackState state) {}
            public void onComplete() { seen.add(-1L); }
            public void onProgress(long position, long duration) { seen.add(position); seen.add(duration); }
        });
        // 10 s in microseconds, used while no real duration is known.
        playback.setFallbackDuration(10_000_000L);
        playback.setPosition(2_000_000L);
        // onProgress reports in milliseconds: 2_000_000 µs becomes 2000 and 10_000_000 µs becomes
        // 10000; no -1 is seen, so onComplete was not called.
        assertEquals(Arrays.asList(2000L, 10000L), seen);
    }

    /** Leaving the player while its decoders are being made: they are dropped, not started. */
    @Test
    public void leaveWhileDecodersAreMade() {
        File file = TestApp.makeVideo("Movies/Holiday.mp4", 6);
        HomeActivity home = TestApp.startHome();
        // Starts with the SW decoder set, unlike openController, which passes null.
        PlayerActivity.start(home, stored(file), null, -1.0f, DecoderType.SW, false, FFSurfaceView.RenderMode.NORMAL, 0, false);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        PlayerController player = controller.get().player;
        List<Runnable> io = new ArrayList<>();
        // The IO scheduler now only queues its work in io, so the test decides when each decoder
        // step runs.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.from(io::add));
        try {
            SurfaceView view = controller.get().getSurfaceView();
            ((SurfaceHolder.Callback) view).surfaceCreated(view.getHolder());
            io.remove(0).run(); // the video decoder is made
            // The activity is destroyed between the two steps: this is the race under test.
            controller.pause().stop().destroy();
            io.remove(0).run(); // then the audio decoder, and the two are joined
        } finally {
            // Restores the IO scheduler, so later tests run their IO work normally.
            RxJavaHooks.reset();
        }
        TestApp.run(300);
        // A sample rate of 0 means no audio decoder was kept after the destroy.
        assertEquals("no audio decoder kept", 0, player.getSampleRate());
    }

    /** A seek while paused moves the position and stays paused, in FFmpeg and in ExoPlayer mode. */
    @Test
    public void seekWhilePausedInFfmpegAndExo() {
        File file = TestApp.makeVideo("Movies/Holiday.mp4", 20);
        PlayerActivity player = open(TestApp.startHome(), stored(file));
        // Without host decoders the player starts in FFmpeg; round 0 seeks to 0.5 of 20 s, 10 s,
        // and round 1, after switching to ExoPlayer, to 0.25, 5 s.
        float[] targets = {0.5f, 0.25f};
        for (int i = 0; i < targets.length; i++) {
            if (i > 0) {
                player.findViewById(R.id.iv_decode_mode).performClick();
                TestApp.run(300);
                surfaceAppears(player);
                assertEquals("ExoPlayer", text(player, R.id.tv_debug_type));
            }
            // Pauses before the drag, so the seek happens while paused.
            player.findViewById(R.id.iv_play).performClick();
            drag(seek(player), targets[i]);
            TestApp.run(1000);
            int sought = seek(player).getProgress();
            // Example: 0.5 × 20 = 10, accepted from 9 to 11.
            assertEquals(targets[i] * 20, sought, 1);
            TestApp.run(1500);
            // Still paused: progress, position and state hold for the next 1.5 s.
            assertEquals(sought, seek(player).getProgress());
            assertEquals(sought, player.player.getPosition() / 1_000_000L, 1);
            assertEquals(PlaybackController.PlaybackState.PAUSE, player.player.getState());
        }
    }

    /** At the end the position is saved as seen, auto-next plays the next video and after the last starts over. */
    @Test
    public void endPlaysNextAndStartsOver() {
        File a = TestApp.makeVideo("Movies/A.mp4", 2);
        File b = TestApp.makeVideo("Movies/B.mp4", 2);
        HomeActivity home = TestApp.startHome();
        PlayerActivity player = open(home, stored(a));
        // 3 s runs past the end of the 2 s file A, so auto-next moves to B.
        TestApp.run(3000);
        surfaceAppears(player);
        assertEquals(b.getAbsolutePath(), player.player.getMetadata().realmGet$_fullPath());
        // A is saved as fully seen, 100 percent.
        assertEquals(100, stored(a).realmGet$_playedPercent());

        player.findViewById(R.id.iv_next).performClick();
        // Next on the last video only shows a toast; at B's end playback starts over at A.
        assertEquals("This is the last video.", ShadowToast.getTextOfLatestToast());
        TestApp.run(3000);
        surfaceAppears(player);
        assertEquals(a.getAbsolutePath(), player.player.getMetadata().realmGet$_fullPath());
        // Under 2 s means A played from its start, not from where it was saved.
        assertTrue(seek(player).getProgress() < 2);
        player.findViewById(R.id.iv_prev).performClick();
        TestApp.run(100); // ButterKnife's clicks are debounced until the looper runs
        assertEquals("This is the first video.", ShadowToast.getTextOfLatestToast());
    }

    /** A tap on the seek bar at the given fraction of its width, as a finger does it. */
    static void drag(SeekBar bar, float fraction) {
        // Maps the fraction onto the track between the paddings: width 500 with padding 20 on each
        // side and 0.6 gives 20 + 0.6 × 460 = 296.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, 50 ms apart.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The host's MediaCodec gets decoders and the file's 20 s tracks, so that MediaCodec mode plays. */
    public static void hostDecoders(File file) {
        // Tracks are registered for this file's path, so only extraction of this file sees them.
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 240);
        // 20 s in microseconds, matching the 20 s file; video at 320×240 and 10 frames a second.
        video.setLong(MediaFormat.KEY_DURATION, 20_000_000L);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
        ShadowMediaExtractor.addTrack(source, video, new byte[200_000]);
        // One-channel audio at 44100 Hz with the same 20 s duration.
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        audio.setLong(MediaFormat.KEY_DURATION, 20_000_000L);
        ShadowMediaExtractor.addTrack(source, audio, new byte[2_000_000]);
        // Each decoder copies its input buffer to its output, with 1024-byte buffers on both
        // sides.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder("video/avc", copy);
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", copy);
    }

    /**
     * Copies the folder's records out of Realm, so the returned object stays usable after the
     * close in finally; a file with no record fails the test.
     */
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
    /** Players opened by openController, closed at each test's end (TestMyApplication). */
    private static final List<ActivityController<PlayerActivity>> opened = new ArrayList<>();

    /** Closes the players a test left playing, so none plays on and saves into the next test's store. */
    public static void closeOpened() {
        // Players the test already destroyed, as seekPauseAndResume does, are skipped so none is
        // destroyed twice.
        for (ActivityController<PlayerActivity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    static PlayerActivity open(HomeActivity home, VideoMetadata md) {
        return openController(home, md).get();
    }

    static ActivityController<PlayerActivity> openController(HomeActivity home, VideoMetadata md) {
        // A null decoder type, unlike the SW one in leaveWhileDecodersAreMade.
        PlayerActivity.start(home, md, null, -1.0f, null, false, FFSurfaceView.RenderMode.NORMAL, 0, false);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Fails if the intent does not resolve to a declared activity.
        assertNotNull("declared in the manifest", home.getPackageManager().resolveActivity(intent, 0));
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        opened.add(controller);
        surfaceAppears(controller.get());
        return controller;
    }

    /** Android's part: the surface view's surface exists; then the decoders run. */
    public static void surfaceAppears(PlayerActivity player) {
        // Up to 20 rounds of 500 ms, ten seconds in all. A surface view not yet given a surface
        // gets surfaceCreated, the first pass always since created starts null; the loop returns
        // once the view is unchanged and the loading group is hidden, and simply ends after 20
        // rounds.
        SurfaceView created = null;
        for (int i = 0; i < 20; i++) {
            SurfaceView view = player.getSurfaceView();
            if (view != created) {
                created = view;
                ((SurfaceHolder.Callback) view).surfaceCreated(view.getHolder());
            } else if (player.findViewById(R.id.group_loading).getVisibility() != View.VISIBLE) {
                return;
            }
            TestApp.run(500);
        }
    }

    public static SeekBar seek(PlayerActivity player) {
        return player.findViewById(R.id.sb_seek);
    }

    public static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }
}
