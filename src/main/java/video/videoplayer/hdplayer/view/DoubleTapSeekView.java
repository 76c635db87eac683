/*
 * Every constructor inflates the layout and binds the views through setUp. show then plays three
 * staggered alpha pulses, sets the text and posts its own hiding. A call while the view is still
 * showing restarts the hide timer, so the view stays up for SHOW_MS after the latest seek.
 */
package video.videoplayer.hdplayer.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import video.videoplayer.hdplayer.R;

/**
 * The arrows and the "10 seconds" text shown on one side after a double tap seeks. The three
 * arrows light up one after another, pointing back on the rewind side.
 */
public class DoubleTapSeekView extends LinearLayout {
    private static final long ARROW_STEP_MS = 150L;
    private static final long SHOW_MS = 800L;

    ImageView ivIcon1;
    ImageView ivIcon2;
    ImageView ivIcon3;
    TextView tvText;

    /**
     * INVISIBLE rather than GONE keeps the view's layout space while it is hidden.
     */
    private final Runnable hideRunnable = () -> setVisibility(View.INVISIBLE);

    public DoubleTapSeekView(Context context) {
        super(context);
        setUp();
    }

    public DoubleTapSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public DoubleTapSeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(getContext(), R.layout.layout_double_tap_seek, this);
        new DoubleTapSeekView_ViewBinding(this);
    }

    /** Shows the seek of the given seconds: forward arrows when positive, backward otherwise. */
    public void show(int seconds) {
        // A scaleX of -1 mirrors the arrows, and the reversed array makes ivIcon3 pulse first on
        // rewind. Zero seconds counts as forward.
        float direction = seconds < 0 ? -1f : 1f;
        ImageView[] icons = seconds < 0
                ? new ImageView[]{ivIcon3, ivIcon2, ivIcon1}
                : new ImageView[]{ivIcon1, ivIcon2, ivIcon3};
        for (int i = 0; i < icons.length; i++) {
            icons[i].setScaleX(direction);
            icons[i].setAlpha(0.2f);
            ObjectAnimator animator = ObjectAnimator.ofFloat(icons[i], "alpha", 0.2f, 1f, 0.2f);
            // With 150 ms steps the arrows start at 0, 150 and 300 ms and each lasts 300 ms, so
            // the last ends at 600 ms, before the 800 ms hide.
            animator.setStartDelay(i * ARROW_STEP_MS);
            animator.setDuration(ARROW_STEP_MS * 2);
            animator.start();
        }
        // The absolute value is shown, so -10 reads the same as 10.
        tvText.setText(getContext().getString(R.string.double_tap_seconds, Math.abs(seconds)));
        setVisibility(View.VISIBLE);
        // Removing the pending hide first stops an earlier show from hiding this one early.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_MS);
    }
}
