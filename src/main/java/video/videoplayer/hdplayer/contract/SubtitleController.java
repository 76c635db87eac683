package video.videoplayer.hdplayer.contract;

import rx.functions.Action1;

/**
 * Contract of a screen with a selection mode; the visibility listener receives the new mode as a
 * boolean.
 */
public interface SubtitleController {
    boolean isShowing();

    void setPosition(int position, int height);

    void setVisibilityListener(Action1<Boolean> l);

    void setSelectionMode(boolean enabled);
}
