package video.videoplayer.hdplayer.contract;

/**
 * Playback control panel contract; lock and unlock are separate from show and hide, with
 * toggleLock flipping the lock state.
 */
public interface ControlPanel {
    String getTitle();

    boolean isShown();

    void hidePanel();

    void lockControls();

    void setShown(boolean shown);

    void showPanel();

    void toggleLock();

    void unlockControls();
}
