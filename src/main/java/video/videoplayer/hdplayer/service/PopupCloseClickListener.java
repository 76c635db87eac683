/*
 * Debounced click handler whose doClick passes the view unchanged to PopupPlayerService.onClick;
 * the service, not this class, decides what the close button does from the view it receives.
 */
package video.videoplayer.hdplayer.service;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Same forwarding as PopupPlayClickListener, for the close button.
 */
class PopupCloseClickListener extends DebouncingOnClickListener {
    final PopupPlayerService_ViewBinding binding;
    final PopupPlayerService playerService;

    PopupCloseClickListener(PopupPlayerService_ViewBinding _binding, PopupPlayerService _service) {
        this.binding = _binding;
        this.playerService = _service;
    }

    @Override // butterknife.internal.DebouncingOnClickListener
    public void doClick(View view) {
        this.playerService.onClick(view);
    }
}
