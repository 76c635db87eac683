/*
 * Binds the popup window's views and click targets from a source view into a PopupPlayerService,
 * and unbind later reverses it. The constructor fills the service's view fields and attaches one
 * listener to each of the play, close and full-screen views. unbind clears those fields and
 * listeners, and it may run only once.
 */
package video.videoplayer.hdplayer.service;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.view.EditableSubtitleView;

/**
 * Wires the popup window's views and its three buttons (play/pause, close, full screen), whose
 * clicks all go to the service's onClick.
 */
public class PopupPlayerService_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and that null is what marks the bindings as cleared.
     */
    private PopupPlayerService target;
    /**
     * The clickable views are kept here so that unbind can detach their listeners, since the
     * service keeps no field for the close and full-screen views.
     */
    private View viewPlay;
    private View viewClose;
    private View viewFullscreen;

    public PopupPlayerService_ViewBinding(PopupPlayerService _target, View source) {
        this.target = _target;
        _target.groupSurface = Utils.findRequiredViewAsType(source, R.id.group_surface, "field 'groupSurface'", ViewGroup.class);
        _target.editableSubtitleView = Utils.findRequiredViewAsType(source, R.id.editable_subtitle, "field 'editableSubtitleView'", EditableSubtitleView.class);
        _target.groupController = Utils.findRequiredView(source, R.id.group_controller, "field 'groupController'");
        _target.tvCurrent = Utils.findRequiredViewAsType(source, R.id.tv_current, "field 'tvCurrent'", TextView.class);
        _target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
        _target.sbSeek = Utils.findRequiredViewAsType(source, R.id.sb_seek, "field 'sbSeek'", SeekBar.class);
        // The tv_play view is both the tvPlay field and a click target, so it is looked up once
        // and cast, and that one reference is used for both.
        View view = Utils.findRequiredView(source, R.id.tv_play, "field 'tvPlay' and method 'onClick'");
        _target.tvPlay = Utils.castView(view, R.id.tv_play, "field 'tvPlay'", TextView.class);
        this.viewPlay = view;
        view.setOnClickListener(new PopupPlayClickListener(this, _target));
        view = Utils.findRequiredView(source, R.id.tv_close, "method 'onClick'");
        this.viewClose = view;
        view.setOnClickListener(new PopupCloseClickListener(this, _target));
        view = Utils.findRequiredView(source, R.id.tv_fullscreen, "method 'onClick'");
        this.viewFullscreen = view;
        view.setOnClickListener(new PopupFullscreenClickListener(this, _target));
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        PopupPlayerService popupPlayerService = this.target;
        // A second unbind fails here instead of clearing fields that are already null.
        if (popupPlayerService == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        popupPlayerService.groupSurface = null;
        popupPlayerService.editableSubtitleView = null;
        popupPlayerService.groupController = null;
        popupPlayerService.tvCurrent = null;
        popupPlayerService.tvTotal = null;
        popupPlayerService.sbSeek = null;
        popupPlayerService.tvPlay = null;
        // The listeners hold the service, so detaching them stops the views from keeping it
        // reachable after unbind.
        this.viewPlay.setOnClickListener(null);
        this.viewPlay = null;
        this.viewClose.setOnClickListener(null);
        this.viewClose = null;
        this.viewFullscreen.setOnClickListener(null);
        this.viewFullscreen = null;
    }
}
