/*
 * Tests the review prompt HomeActivity may show on resume. The preferences hold "version/count"
 * strings: showMovieCountKey counts plays and showReviewCountKey counts prompts shown, tagged with
 * "1.0", the version the tests treat as running. Tests seed these values or build them by playing
 * a video, then resume repeatedly through resume(), because the prompt also depends on a random
 * draw. The like and dislike buttons write reviewLikeKey and reviewDislikeKey, which the skip
 * cases seed directly.
 */
package video.videoplayer.hdplayer.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.HomeActivity;
import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.TestApp;
import video.videoplayer.hdplayer.activity.PlayerActivity;

/** The review prompt HomeActivity shows on resume, after plays in this version and a random draw. */
@RunWith(RobolectricTestRunner.class)
public class ReviewDialogTest {

    private static ReviewDialogFragment prompt(HomeActivity home) {
        return TestApp.fragment(home, ReviewDialogFragment.class);
    }

    /** Resumes the home screen up to the given times; the draw reads the clock, so each try waits a tick. */
    private static ReviewDialogFragment resume(ActivityController<HomeActivity> home, int times) {
        // The loop stops as soon as the prompt shows, so the return is null only if every try
        // failed.
        for (int i = 0; i < times && prompt(home.get()) == null; i++) {
            home.pause().resume();
            TestApp.run(50);
        }
        return prompt(home.get());
    }

    private static void click(View row) {
        TestApp.rowOf(row).performClick();
        TestApp.run(500);
    }

    /** Plays the video from its list row as a user does, then comes back. */
    private static void play(ActivityController<HomeActivity> home) {
        // The home screen is paused before reading the started intent, as a real launch of the
        // player would pause it.
        home.pause();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // A full player lifecycle runs, then the home screen resumes, which is what counts one
        // play.
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        TestApp.run(1000);
        player.pause().stop().destroy();
        home.resume();
        TestApp.run(100);
    }

    @Test
    public void threePlaysAndTheDrawShowThePrompt() {
        TestApp.makeVideo("Movies/Holiday.mp4", 2);
        ActivityController<HomeActivity> home = TestApp.startHomeController();
        click(TestApp.findText(home.get(), "Movies"));
        for (int i = 0; i < 3; i++) {
            assertNull(prompt(home.get()));
            View row = TestApp.findText(home.get(), "Holiday.mp4");
            click(row != null ? row : TestApp.findText(home.get(), "Holiday"));
            play(home);
        }
        // Three plays in version 1.0 give "1.0/3".
        assertEquals("1.0/3", AppPreferences.getString(AppPreferences.showMovieCountKey, null));

        // Up to 300 resumes leave room for the random draw to pass.
        ReviewDialogFragment dialog = resume(home, 300);
        assertNotNull(dialog);
        // Showing the prompt records it: the first prompt in 1.0 gives "1.0/1".
        assertEquals("1.0/1", AppPreferences.getString(AppPreferences.showReviewCountKey, null));
        dialog.getView().findViewById(R.id.close).performClick();
        TestApp.run(200);
        assertNull(prompt(home.get()));
    }

    /** A like, a dislike in this version, too few plays in it or three prompts in it: no prompt. */
    @Test
    public void promptSkippedByItsRules() {
        ActivityController<HomeActivity> home = TestApp.startHomeController();
        // Cases: "1.0/2" is too few plays; "0.9/5" holds plays from another version, which don't
        // count; "1.0/3" prompts is the limit; a dislike tagged "1.0" blocks but one tagged "0.9"
        // does not; a like blocks in any version.
        AppPreferences.putString(AppPreferences.showMovieCountKey, "1.0/2");
        assertNull(resume(home, 40));
        AppPreferences.putString(AppPreferences.showMovieCountKey, "0.9/5");
        assertNull(resume(home, 40));
        AppPreferences.putString(AppPreferences.showMovieCountKey, "1.0/3");
        AppPreferences.putString(AppPreferences.showReviewCountKey, "1.0/3");
        assertNull(resume(home, 40));
        AppPreferences.putString(AppPreferences.showReviewCountKey, "0.9/3");
        AppPreferences.putString(AppPreferences.reviewDislikeKey, "1.0");
        assertNull(resume(home, 40));
        AppPreferences.putString(AppPreferences.reviewDislikeKey, "0.9");
        AppPreferences.putBoolean(AppPreferences.reviewLikeKey, true);
        assertNull(resume(home, 40));
        AppPreferences.putBoolean(AppPreferences.reviewLikeKey, false);
        // With every blocker cleared and three plays in 1.0, the prompt appears within 300 tries.
        assertNotNull(resume(home, 300));
    }

    /** Like is stored for good and opens the store page. */
    @Test
    public void likeStoresAndOpensStore() {
        ActivityController<HomeActivity> home = TestApp.startHomeController();
        AppPreferences.putString(AppPreferences.showMovieCountKey, "1.0/3");
        ReviewDialogFragment dialog = resume(home, 300);
        dialog.getView().findViewById(R.id.btn_like).performClick();
        TestApp.run(200);
        assertTrue(AppPreferences.getBoolean(AppPreferences.reviewLikeKey, false));
        Intent store = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        // The store page is opened by a market URI built from the app's package name.
        assertEquals("market://details?id=" + home.get().getPackageName(), store.getDataString());
        assertNull(prompt(home.get()));
    }

    /** Dislike stores the running version and turns to the detail page. */
    @Test
    public void dislikeStoresVersionAndShowsDetail() {
        ActivityController<HomeActivity> home = TestApp.startHomeController();
        AppPreferences.putString(AppPreferences.showMovieCountKey, "1.0/3");
        ReviewDialogFragment dialog = resume(home, 300);
        // The send button exists only on the detail page, which is not shown before a dislike.
        assertNull(dialog.getView().findViewById(R.id.btn_send));
        dialog.getView().findViewById(R.id.btn_dislike).performClick();
        TestApp.run(200);
        assertEquals("1.0", AppPreferences.getString(AppPreferences.reviewDislikeKey, null));
        assertFalse(AppPreferences.getBoolean(AppPreferences.reviewLikeKey, false));
        // After a dislike the dialog swaps to the detail page: send is shown and the like button
        // is gone.
        assertTrue(dialog.getView().findViewById(R.id.btn_send).isShown());
        assertNull(dialog.getView().findViewById(R.id.btn_like));
    }
}
