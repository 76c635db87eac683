/*
 * Waits for the player surface to be destroyed and then, half a second later, lets PlayerActivity
 * handle it; creation and size changes are ignored.
 */
package video.videoplayer.hdplayer.activity;

import android.view.SurfaceHolder;

class PlayerSurfaceCallback implements SurfaceHolder.Callback {
    final PlayerActivity activity;

    PlayerSurfaceCallback(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The callback removes itself first, so the holder does not call it for a later surface.
        // The handling is posted 500 ms later on groupSurface.
        holder.removeCallback(this);
        activity.groupSurface.postDelayed(() -> activity.handleSurfaceDestroyed(), 500);
    }
}
