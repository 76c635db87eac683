package video.videoplayer.hdplayer.contract;

import android.app.ProgressDialog;

/**
 * Host of the video lists: refreshLibrary rescans the library (and then hides the progress
 * dialog), updateActionBar shows the current list's title and up arrow, and the progress dialog
 * is exposed so callers can adjust it directly.
 */
public interface LoadingIndicator {
    void refreshLibrary();

    void updateActionBar();

    ProgressDialog getProgressDialog();
}
