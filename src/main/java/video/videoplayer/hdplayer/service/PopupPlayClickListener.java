/*
 * Debounced play-button click handler: DebouncingOnClickListener filters out quick repeat taps,
 * and doClick forwards the view to PopupPlayerService.onClick, which picks the action from that
 * view.
 */
package video.videoplayer.hdplayer.service;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class PopupPlayClickListener extends DebouncingOnClickListener {
    final PopupPlayerService_ViewBinding binding;
    final PopupPlayerService playerService;

    PopupPlayClickListener(PopupPlayerService_ViewBinding _binding, PopupPlayerService _service) {
        this.binding = _binding;
        this.playerService = _service;
    }

    @Override // butterknife.internal.DebouncingOnClickListener
    public void doClick(View view) {
        this.playerService.onClick(view);
    }
}
