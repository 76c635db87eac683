package video.videoplayer.hdplayer.contract;

import rx.functions.Action1;

/**
 * Contract of a screen with a selection mode: isSelectionMode tells whether the mode is on, the
 * listeners receive each new mode as a boolean, and setSelectedCount shows how many of the list's
 * items are selected.
 */
public interface SelectionController {
    boolean isSelectionMode();

    void setSelectedCount(int selected, int total);

    /**
     * Each listener gets true when the mode turns on and false when it turns off.
     */
    void addSelectionModeListener(Action1<Boolean> listener);

    void setSelectionMode(boolean enabled);
}
