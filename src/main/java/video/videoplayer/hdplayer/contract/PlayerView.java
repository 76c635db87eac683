/*
 * Adds to the playback listener events: messages, video size with rotation, decoder changes,
 * readiness and silent-audio notices. It also supplies the SurfaceView to draw on.
 */
package video.videoplayer.hdplayer.contract;

import android.view.SurfaceView;

import video.videoplayer.hdplayer.manager.PlaybackController;

public interface PlayerView extends PlaybackController.PlaybackListener {
    void showMessage(String message);

    void setVideoSize(int width, int height, int rotation, boolean rotated);

    void onDecoderChanged();

    void onPrepared();

    void onSilentAudio();

    SurfaceView getSurfaceView();
}
