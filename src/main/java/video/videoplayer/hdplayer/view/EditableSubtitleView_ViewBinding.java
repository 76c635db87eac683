/*
 * Finds each child by id under the source view, fills the subtitle view's package-visible fields
 * and attaches listeners that call back into it. The subtitle group and the four arrows are kept
 * only here, so unbind can take their listeners off. Unbind runs once: it clears target first, and
 * a second call throws.
 */
package video.videoplayer.hdplayer.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;

/**
 * Wires the subtitle view's text, its two arrow groups and their four arrows, and the long click
 * on the subtitle group. Every id is required.
 */
public class EditableSubtitleView_ViewBinding implements Unbinder {
    private EditableSubtitleView target;
    private View viewArrow1;
    private View viewArrow2;
    private View viewArrow3;
    private View viewArrow4;
    private View viewGroupSubtitle;

    public EditableSubtitleView_ViewBinding(EditableSubtitleView _target) {
        // The subtitle view is its own lookup root.
        this(_target, _target);
    }

    public EditableSubtitleView_ViewBinding(EditableSubtitleView _target, View source) {
        this.target = _target;
        // The description string names the field and method in the error thrown when the id is
        // missing from the layout.
        View view = Utils.findRequiredView(source, R.id.group_subtitle, "field 'groupSubtitle' and method 'onLongClick'");
        _target.groupSubtitle = view;
        this.viewGroupSubtitle = view;
        view.setOnLongClickListener(new EditableSubtitleLongClickListener(this, _target));
        // Besides requiring the view, this casts it to TextView.
        _target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
        _target.groupArrowTop = Utils.findRequiredView(source, R.id.group_arrow_top, "field 'groupArrowTop'");
        _target.groupArrowBottom = Utils.findRequiredView(source, R.id.group_arrow_bottom, "field 'groupArrowBottom'");
        // The four arrows are not stored on the subtitle view. Each gets its own listener object,
        // and onArrowTouch tells them apart by view id: arrow1 and arrow2 raise the subtitle,
        // arrow3 and arrow4 lower it.
        view = Utils.findRequiredView(source, R.id.arrow1, "method 'onArrowTouch'");
        this.viewArrow1 = view;
        view.setOnTouchListener(new ArrowTouchListener(this, _target));
        view = Utils.findRequiredView(source, R.id.arrow2, "method 'onArrowTouch'");
        this.viewArrow2 = view;
        view.setOnTouchListener(new ArrowTouchListener2(this, _target));
        view = Utils.findRequiredView(source, R.id.arrow3, "method 'onArrowTouch'");
        this.viewArrow3 = view;
        view.setOnTouchListener(new ArrowTouchListener3(this, _target));
        view = Utils.findRequiredView(source, R.id.arrow4, "method 'onArrowTouch'");
        this.viewArrow4 = view;
        view.setOnTouchListener(new ArrowTouchListener4(this, _target));
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        EditableSubtitleView editableSubtitleView = this.target;
        if (editableSubtitleView == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // After this the view's fields are null, so showArrows or updateSubtitle on it would fail;
        // unbind only once the view is finished with.
        editableSubtitleView.groupSubtitle = null;
        editableSubtitleView.tvSubtitle = null;
        editableSubtitleView.groupArrowTop = null;
        editableSubtitleView.groupArrowBottom = null;
        // Each listener is detached before its reference is cleared; the views themselves stay in
        // the layout.
        this.viewGroupSubtitle.setOnLongClickListener(null);
        this.viewGroupSubtitle = null;
        this.viewArrow1.setOnTouchListener(null);
        this.viewArrow1 = null;
        this.viewArrow2.setOnTouchListener(null);
        this.viewArrow2 = null;
        this.viewArrow3.setOnTouchListener(null);
        this.viewArrow3 = null;
        this.viewArrow4.setOnTouchListener(null);
        this.viewArrow4 = null;
    }
}
