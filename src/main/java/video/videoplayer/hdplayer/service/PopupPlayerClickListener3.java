package video.videoplayer.hdplayer.service;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Same forwarding as PopupPlayerClickListener, kept as a separate instance for another bound view.
 */
class PopupPlayerClickListener3 extends DebouncingOnClickListener {
    final PopupPlayerService_ViewBinding binding;
    final PopupPlayerService playerService;

    PopupPlayerClickListener3(PopupPlayerService_ViewBinding _binding, PopupPlayerService _service) {
        this.binding = _binding;
        this.playerService = _service;
    }

    @Override // butterknife.internal.DebouncingOnClickListener
    public void doClick(View view) {
        this.playerService.onClick(view);
    }
}
