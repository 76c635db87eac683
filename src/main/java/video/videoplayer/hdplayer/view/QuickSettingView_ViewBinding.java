/*
 * Looks up the quick-settings panel's audio, subtitle and video tabs under a source view, stores
 * each on the panel as a QuickSettingTabView and gives each a new QuickSettingTabClickListener
 * built from this binding and the panel. unbind undoes both steps, so the panel's tab fields and
 * the listeners hold only between construction and that one call.
 */
package video.videoplayer.hdplayer.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;

/**
 * Wires the three tabs of the quick-settings panel and their clicks. ButterKnife.bind finds this
 * class by name.
 */
public class QuickSettingView_ViewBinding implements Unbinder {
    private QuickSettingView target;
    /**
     * Kept apart from the panel's fields so unbind can still clear each listener after it has
     * nulled those fields.
     */
    private View viewTabVideo;
    private View viewTabAudio;
    private View viewTabSubstitle;

    public QuickSettingView_ViewBinding(QuickSettingView _target) {
        // The panel is its own lookup root.
        this(_target, _target);
    }

    public QuickSettingView_ViewBinding(QuickSettingView _target, View source) {
        this.target = _target;
        // findRequiredView throws if the id is absent and castView throws if the view is no
        // QuickSettingTabView; the description strings only name the field and method in those
        // messages.
        View view = Utils.findRequiredView(source, R.id.tab_audio, "field 'vTabAudio' and method 'onTabClick'");
        _target.vTabAudio = Utils.castView(view, R.id.tab_audio, "field 'vTabAudio'", QuickSettingTabView.class);
        this.viewTabAudio = view;
        view.setOnClickListener(new QuickSettingTabClickListener(this, _target));
        view = Utils.findRequiredView(source, R.id.tab_substitle, "field 'vTabSubstitle' and method 'onTabClick'");
        _target.vTabSubstitle = Utils.castView(view, R.id.tab_substitle, "field 'vTabSubstitle'", QuickSettingTabView.class);
        this.viewTabSubstitle = view;
        view.setOnClickListener(new QuickSettingTabClickListener(this, _target));
        view = Utils.findRequiredView(source, R.id.tab_video, "field 'vTabVideo' and method 'onTabClick'");
        _target.vTabVideo = Utils.castView(view, R.id.tab_video, "field 'vTabVideo'", QuickSettingTabView.class);
        this.viewTabVideo = view;
        view.setOnClickListener(new QuickSettingTabClickListener(this, _target));
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        QuickSettingView quickSettingView = this.target;
        if (quickSettingView == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first makes a second unbind throw rather than clear everything twice.
        this.target = null;
        quickSettingView.vTabAudio = null;
        quickSettingView.vTabSubstitle = null;
        quickSettingView.vTabVideo = null;
        this.viewTabAudio.setOnClickListener(null);
        this.viewTabAudio = null;
        this.viewTabSubstitle.setOnClickListener(null);
        this.viewTabSubstitle = null;
        this.viewTabVideo.setOnClickListener(null);
        this.viewTabVideo = null;
    }
}
