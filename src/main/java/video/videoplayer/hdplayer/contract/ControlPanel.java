package video.videoplayer.hdplayer.contract;

/**
 * Contract of a list panel shown in a tab or screen: its title and up arrow (isShown), the
 * selection's actions (lockControls moves it to the secret folder, moveToLocal out of it,
 * unlockControls deletes it, setShown selects all or none), showPanel when it becomes the visible
 * page, and toggleLock to refresh its rows.
 */
public interface ControlPanel {
    String getTitle();

    boolean isShown();

    void moveToLocal();

    void lockControls();

    void setShown(boolean shown);

    void showPanel();

    void toggleLock();

    void unlockControls();
}
