package video.videoplayer.hdplayer.contract;

/**
 * Contract of a list panel shown in a tab or screen: its title and up arrow (showsUpArrow), the
 * selection's actions (moveToSecret moves it to the secret folder, moveToLocal out of it,
 * deleteSelection deletes it, selectAll selects all or none), onPageShown when it becomes the
 * visible page, and refreshAds to refresh its rows once ads are ready.
 */
public interface ControlPanel {
    String getTitle();

    boolean showsUpArrow();

    void moveToLocal();

    void moveToSecret();

    void selectAll(boolean select);

    void onPageShown();

    void refreshAds();

    void deleteSelection();
}
