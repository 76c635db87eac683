/*
 * Looks up QuickSettingTabView's title text and its two select-divider views by id and assigns
 * them to the target's fields; unbind nulls them and throws IllegalStateException if called a
 * second time.
 */
package video.videoplayer.hdplayer.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;

public class QuickSettingTabView_ViewBinding implements Unbinder {
    private QuickSettingTabView target;

    public QuickSettingTabView_ViewBinding(QuickSettingTabView _target) {
        // The tab view itself is the root searched for these ids.
        this(_target, _target);
    }

    public QuickSettingTabView_ViewBinding(QuickSettingTabView _target, View view) {
        this.target = _target;
        _target.vTitle = Utils.findRequiredViewAsType(view, R.id.title, "field 'vTitle'", TextView.class);
        // findRequiredView only checks presence, so the dividers may be any View type, while the
        // title must be a TextView.
        _target.vSelectDivider = Utils.findRequiredView(view, R.id.select_divider, "field 'vSelectDivider'");
        _target.vSelectDivider2 = Utils.findRequiredView(view, R.id.select_divider2, "field 'vSelectDivider2'");
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        QuickSettingTabView quickSettingTabView = this.target;
        if (quickSettingTabView != null) {
            this.target = null;
            quickSettingTabView.vTitle = null;
            quickSettingTabView.vSelectDivider = null;
            quickSettingTabView.vSelectDivider2 = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
