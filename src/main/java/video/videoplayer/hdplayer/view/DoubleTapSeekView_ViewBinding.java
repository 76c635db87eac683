/*
 * Fills DoubleTapSeekView's three icon fields and its text field by looking up child views by id,
 * and clears them again on unbind; unbind can succeed once per binding, because target is nulled
 * on the first call.
 */
package video.videoplayer.hdplayer.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;

public class DoubleTapSeekView_ViewBinding implements Unbinder {
    private DoubleTapSeekView target;

    public DoubleTapSeekView_ViewBinding(DoubleTapSeekView _target) {
        // The view itself is the root searched for the child ids.
        this(_target, _target);
    }

    public DoubleTapSeekView_ViewBinding(DoubleTapSeekView _target, View view) {
        this.target = _target;
        // findRequiredViewAsType throws if the id is missing or the view is not an ImageView, so a
        // layout lacking iv_icon1 fails at construction.
        _target.ivIcon1 = Utils.findRequiredViewAsType(view, R.id.iv_icon1, "field 'ivIcon1'", ImageView.class);
        _target.ivIcon2 = Utils.findRequiredViewAsType(view, R.id.iv_icon2, "field 'ivIcon2'", ImageView.class);
        _target.ivIcon3 = Utils.findRequiredViewAsType(view, R.id.iv_icon3, "field 'ivIcon3'", ImageView.class);
        _target.tvText = Utils.findRequiredViewAsType(view, R.id.tv_text, "field 'tvText'", TextView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        DoubleTapSeekView doubleTapSeekView = this.target;
        if (doubleTapSeekView != null) {
            this.target = null;
            doubleTapSeekView.ivIcon1 = null;
            doubleTapSeekView.ivIcon2 = null;
            doubleTapSeekView.ivIcon3 = null;
            doubleTapSeekView.tvText = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
