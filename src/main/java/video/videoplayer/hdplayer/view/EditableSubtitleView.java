package video.videoplayer.hdplayer.view;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.decoder.SubtitleRenderer;
import video.videoplayer.hdplayer.model.SettingConst;
import video.videoplayer.hdplayer.util.DensityUtils;

/**
 * Shows the current subtitle cue with the subtitle settings (size, colour, style, outline,
 * alignment) at its bottom margin. A long press on the text enters edit mode: the arrows show, a
 * vertical drag (EditableSubtitleTouchListener) or the arrows move it, and another long press
 * leaves; the place is kept in the bottom-margin setting. Edit mode is published through
 * getEditModeLiveData() so the player can pause meanwhile.
 */
public class EditableSubtitleView extends LinearLayout {
    /** Delay between two steps while an arrow is held. */
    private static final long ARROW_REPEAT_MS = 60L;

    View groupSubtitle;
    TextView tvSubtitle;
    View groupArrowTop;
    View groupArrowBottom;

    boolean editMode = false;
    /** Bottom margin in px, 0..SettingConst.SUBTITLE_LOCATION_MAX. */
    int subtitleLocation = 0;
    String subtitleContent = null;
    int subtitleStyle = SubtitleRenderer.STYLE_HTML;

    private final MutableLiveData<Boolean> editModeData = new MutableLiveData<>();
    private int arrowStep;
    private Runnable arrowRepeat;

    public EditableSubtitleView(Context context) {
        super(context);
        setUp();
    }

    public EditableSubtitleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setUp();
    }

    public EditableSubtitleView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setUp();
    }

    private void setUp() {
        setOrientation(VERTICAL);
        LinearLayout.inflate(getContext(), R.layout.layout_editable_subtitle, this);
        ButterKnife.bind(this);
        GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), new EditableSubtitleGestureListener(this));
        this.groupSubtitle.setOnTouchListener(new EditableSubtitleTouchListener(this, gestureDetector));
        // 2 dp per step, e.g. 3 px at density 1.5.
        this.arrowStep = DensityUtils.dpToPx(2.0f);
        // The stored place is clamped on read, so an out-of-range setting is pulled back into
        // range.
        this.subtitleLocation = clampLocation(AppPreferences.getInt(AppPreferences.subtitleBottomMarginKey, SettingConst.SUBTITLE_LOCATION_MIN));
        // Set before anyone observes, so observers never see null.
        this.editModeData.setValue(false);
        showArrows(false);
        updateSubtitle(null, SubtitleRenderer.STYLE_HTML);
    }

    /**
     * True while the subtitle is being moved.
     */
    public LiveData<Boolean> getEditModeLiveData() {
        return editModeData;
    }

    /**
     * Enters or leaves edit mode. Entering shows the view (with a sample text when no cue is
     * shown); leaving keeps the place in the setting.
     */
    public void setEditMode(boolean edit) {
        // Asking for the current mode does nothing, so the place is not saved or published twice.
        if (this.editMode == edit) {
            return;
        }
        this.editMode = edit;
        showArrows(edit);
        if (edit) {
            setVisibility(View.VISIBLE);
        } else {
            // The repeat stops before saving, so the saved place is final.
            stopArrowRepeat();
            saveLocation();
        }
        // Redraws so the sample text appears or goes with the mode.
        updateSubtitle(this.subtitleContent, this.subtitleStyle);
        this.editModeData.setValue(edit);
    }

    /**
     * Applies the subtitle settings again, for example after they changed.
     */
    public void applySettings() {
        // The current place is used when the setting is missing.
        this.subtitleLocation = clampLocation(AppPreferences.getInt(AppPreferences.subtitleBottomMarginKey, this.subtitleLocation));
        updateSubtitle(this.subtitleContent, this.subtitleStyle);
    }

    public boolean onLongClick(View view) {
        setEditMode(!this.editMode);
        return true;
    }

    /**
     * The upper arrows (arrow1, arrow2) raise the subtitle, the lower ones (arrow3, arrow4) lower
     * it, one step per press and on while held.
     */
    public boolean onArrowTouch(View view, MotionEvent motionEvent) {
        if (!this.editMode) {
            // Outside edit mode the touch is left to others.
            return false;
        }
        final int id = view.getId();
        // Any id other than the two upper arrows lowers the subtitle.
        final int step = (id == R.id.arrow1 || id == R.id.arrow2) ? this.arrowStep : -this.arrowStep;
        int action = motionEvent.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            view.setPressed(true);
            // One step happens at once. The repeat starts after 300 ms (5 × 60) and then runs
            // every 60 ms: a one-second hold gives 1 + 12 = 13 steps, 26 dp.
            moveBy(step);
            // Any earlier repeat is stopped first, so two never run together.
            stopArrowRepeat();
            this.arrowRepeat = new Runnable() {
                @Override
                public void run() {
                    moveBy(step);
                    postDelayed(this, ARROW_REPEAT_MS);
                }
            };
            postDelayed(this.arrowRepeat, ARROW_REPEAT_MS * 5);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.setPressed(false);
            stopArrowRepeat();
        }
        // Every action is consumed in edit mode, so the arrow also gets the up or cancel that ends
        // the repeat.
        return true;
    }

    private void stopArrowRepeat() {
        if (this.arrowRepeat != null) {
            removeCallbacks(this.arrowRepeat);
            this.arrowRepeat = null;
        }
    }

    private void moveBy(int delta) {
        this.subtitleLocation = clampLocation(this.subtitleLocation + delta);
        applyLocation();
    }

    /**
     * Values below the minimum go to the minimum and values above the maximum go to the maximum.
     */
    private static int clampLocation(int location) {
        if (location < SettingConst.SUBTITLE_LOCATION_MIN) {
            return SettingConst.SUBTITLE_LOCATION_MIN;
        }
        return Math.min(location, SettingConst.SUBTITLE_LOCATION_MAX);
    }

    private void applyLocation() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only a margin-capable parent can take the place. Layout is requested only when the
        // margin really changes.
        if (params instanceof ViewGroup.MarginLayoutParams
                && ((ViewGroup.MarginLayoutParams) params).bottomMargin != this.subtitleLocation) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = this.subtitleLocation;
            setLayoutParams(params);
        }
    }

    private void saveLocation() {
        AppPreferences.putInt(AppPreferences.subtitleBottomMarginKey, this.subtitleLocation);
    }

    private void showArrows(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        this.groupArrowTop.setVisibility(visibility);
        this.groupArrowBottom.setVisibility(visibility);
        this.groupSubtitle.setActivated(show);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout params exist only once the view is in a parent, so the place is applied again
        // here.
        applyLocation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps a held arrow's runnable from posting itself after the view is gone.
        stopArrowRepeat();
        super.onDetachedFromWindow();
    }

    /**
     * A drag, or a press on an arrow, ends: the place reached is kept.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Saved after super, so the last move of the drag is included. Any up or cancel in edit
        // mode saves, taps included.
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if (this.editMode && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            saveLocation();
        }
        return handled;
    }

    /**
     * Shows a cue (null or empty: none) with the current settings. style is
     * SubtitleRenderer.STYLE_HTML or STYLE_PLAIN.
     */
    public void updateSubtitle(String content, int style) {
        this.subtitleContent = content;
        this.subtitleStyle = style;

        float size = AppPreferences.getFloat(AppPreferences.subtitleSizeKey, SettingConst.SUBTITLE_TEXT_SIZE_NORMAL);
        this.tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        this.tvSubtitle.setTextColor(AppPreferences.getInt(AppPreferences.subtitleColorKey, Color.WHITE));

        SettingConst.SubStyle subStyle = AppPreferences.getEnum(AppPreferences.subStyleKey, SettingConst.SubStyle.NORMAL);
        int typeface = subStyle == SettingConst.SubStyle.BOLD ? Typeface.BOLD
                : subStyle == SettingConst.SubStyle.ITALIC ? Typeface.ITALIC : Typeface.NORMAL;
        this.tvSubtitle.setTypeface(Typeface.DEFAULT, typeface);

        if (AppPreferences.getBoolean(AppPreferences.subOutlineKey, true)) {
            // The outline is a shadow of radius 2 dp with no offset.
            this.tvSubtitle.setShadowLayer(DensityUtils.dpToPx(2.0f), 0f, 0f, Color.BLACK);
        } else {
            this.tvSubtitle.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
        }

        int align = AppPreferences.getInt(AppPreferences.subtitleAlignKey, SettingConst.SUBTITLE_ALIGN_CENTER);
        int gravity = align == SettingConst.SUBTITLE_ALIGN_LEFT ? Gravity.START
                : align == SettingConst.SUBTITLE_ALIGN_RIGHT ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        // BOTTOM keeps the text at the bottom of its box.
        this.tvSubtitle.setGravity(gravity | Gravity.BOTTOM);

        if (TextUtils.isEmpty(content)) {
            // An empty cue shows the sample only in edit mode, so there is something to drag.
            this.tvSubtitle.setText(this.editMode ? getContext().getString(R.string.subtitle_edit_sample) : "");
        } else if (style == SubtitleRenderer.STYLE_HTML) {
            // Html.fromHtml turns newlines into spaces, so they become <br> first to keep the line
            // breaks.
            this.tvSubtitle.setText(Html.fromHtml(content.replace("\n", "<br>")));
        } else {
            this.tvSubtitle.setText(content);
        }
        // Text changes can come before attach; applyLocation does nothing until the params are
        // there.
        applyLocation();
    }
}
