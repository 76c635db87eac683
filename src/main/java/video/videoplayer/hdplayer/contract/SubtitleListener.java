package video.videoplayer.hdplayer.contract;

import video.videoplayer.hdplayer.view.EditableSubtitleView;

/**
 * Host of the subtitle view (the full-screen player, the popup player). The subtitle manager
 * renders the cues into getRenderView() and shows or hides it through setVisible; both are called
 * on the main thread.
 */
public interface SubtitleListener {
    EditableSubtitleView getRenderView();

    /**
     * True shows the render view and false hides it; callers are on the main thread.
     */
    void setVisible(boolean visible);
}
