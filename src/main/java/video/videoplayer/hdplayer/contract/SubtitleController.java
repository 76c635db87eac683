package video.videoplayer.hdplayer.contract;

import rx.functions.Action1;

/**
 * Display contract for subtitle output; the visibility listener receives the new shown state as a
 * boolean.
 */
public interface SubtitleController {
    boolean isShowing();

    void setPosition(int position, int height);

    void setVisibilityListener(Action1<Boolean> l);

    void setVisible(boolean visible);
}
