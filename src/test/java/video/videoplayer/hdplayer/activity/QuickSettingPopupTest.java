/*
 * Exercises two playback features on a player started through SubtitleTest.play: the quick-setting
 * panel's speed bar and handing playback to the popup and back. The speed test compares the
 * position gained during TestApp.run with the wall-clock time that passed. The popup test finishes
 * the activity, builds PopupPlayerService from the intent it started, gives it a surface, then
 * builds a new PlayerActivity from the intent the popup's full-screen button starts. Positions are
 * in microseconds and the popup seek bar's progress in seconds.
 */
package video.videoplayer.hdplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.TestApp;
import video.videoplayer.hdplayer.service.PopupPlayerService;

@RunWith(RobolectricTestRunner.class)
public class QuickSettingPopupTest {

    /** A long press on play opens the panel; the Video tab's speed bar sets the playing speed. */
    @Test
    public void quickPanelSpeedChangesPlayback() {
        PlayerActivity activity = SubtitleTest.play(TestApp.makeVideo("Movies/Fast.mp4", 20));
        // A long press, not a click, opens the quick-setting panel.
        activity.findViewById(R.id.iv_play).performLongClick();
        View panel = activity.findViewById(R.id.group_quick_setting);
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.tab_video).performClick();
        TestApp.run(200);
        SeekBar speed = activity.findViewById(R.id.sb_quick_speed);
        // Five steps up from the starting speed give 1.5 times, as the assertion below requires.
        int progress = speed.getProgress() + 5;
        speed.setProgress(progress);
        // The listener is called by hand with fromUser true, as a user's drag reports it.
        shadowOf(speed).getOnSeekBarChangeListener().onProgressChanged(speed, progress, true);
        assertEquals(1.5f, activity.getPlayer().getSpeed(), 0.01f);
        // At one and a half times the speed, the position runs ahead of the clock.
        long before = activity.getPlayer().getPosition();
        long start = System.currentTimeMillis();
        TestApp.run(2000);
        long played = activity.getPlayer().getPosition() - before;
        // Milliseconds times 1000 gives microseconds, the unit of the position.
        long wall = (System.currentTimeMillis() - start) * 1000L;
        // 1.2 leaves a margin below the set 1.5.
        assertTrue(played + " in " + wall, played > wall * 1.2);
        activity.findViewById(R.id.tv_quick_setting_close).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // ButterKnife takes clicks again once the main looper runs (its flag is static).
        TestApp.run(100);
    }

    /** The popup plays on from the full screen's position, and back from the popup's. */
    @Test
    public void popupContinuesAndReturns() {
        PlayerActivity activity = SubtitleTest.play(TestApp.makeVideo("Movies/Pop.mp4", 30));
        TestApp.run(2500);
        long fullPosition = activity.getPlayer().getPosition();
        // At least 1.5 s played, so a reset to the start would be noticed later.
        assertTrue(fullPosition > 1_500_000L);
        // Overlay permission is granted, so the popup button can start the popup.
        ShadowSettings.setCanDrawOverlays(true);
        SurfaceView surface = activity.getSurfaceView();
        activity.findViewById(R.id.iv_popup).performClick();
        // Android destroys the surface of the removed view.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        assertTrue(activity.isFinishing());

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        // Robolectric records the started service without running it; the test builds it from that
        // intent.
        PopupPlayerService service = Robolectric.buildService(PopupPlayerService.class, intent).create().get();
        // Called by hand, since create() alone does not deliver the start command.
        service.onStartCommand(intent, 0, 1);
        SurfaceView popupSurface = service.getSurfaceView();
        ((SurfaceHolder.Callback) popupSurface).surfaceCreated(popupSurface.getHolder());
        SeekBar popupSeek = popupSurface.getRootView().findViewById(R.id.sb_seek);
        TestApp.run(1500);
        // Progress in seconds becomes microseconds; up to 1.5 s below the full-screen position is
        // allowed.
        long popupStart = popupSeek.getProgress() * 1_000_000L;
        assertTrue(popupStart + " from " + fullPosition, popupStart >= fullPosition - 1_500_000L);
        TestApp.run(2000);
        long popupPosition = popupSeek.getProgress() * 1_000_000L;
        assertTrue(popupPosition > popupStart);

        popupSurface.getRootView().findViewById(R.id.tv_fullscreen).performClick();
        // Full screen from the popup starts a new PlayerActivity, built here from the recorded
        // intent.
        Intent back = shadowOf(app).getNextStartedActivity();
        assertNotNull(back);
        PlayerActivity again = Robolectric.buildActivity(PlayerActivity.class, back).setup().get();
        SubtitleTest.giveSurface(again);
        TestApp.run(1500);
        long resumed = again.getPlayer().getPosition();
        // The full screen resumes within half a second of the popup's last reading.
        assertTrue(resumed + " from " + popupPosition, resumed >= popupPosition - 500_000L);
    }
}
