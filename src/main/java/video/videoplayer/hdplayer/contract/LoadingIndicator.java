package video.videoplayer.hdplayer.contract;

import android.app.ProgressDialog;

/**
 * Loading contract that also exposes the underlying progress dialog so callers can adjust it
 * directly.
 */
public interface LoadingIndicator {
    void hideLoading();

    void showLoading();

    ProgressDialog getProgressDialog();
}
