/*
 * Watches the popup's video surface and reacts only to its destruction: the callback unregisters
 * itself, then posts the service's onSurfaceDestroyed to the surface group's queue, where it runs
 * only if a player still exists.
 */
package video.videoplayer.hdplayer.service;

import android.view.SurfaceHolder;

class PopupSurfaceCallback implements SurfaceHolder.Callback {
    final PopupPlayerService playerService;

    PopupSurfaceCallback(PopupPlayerService _service) {
        this.playerService = _service;
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceHolder.removeCallback(this);
        // Posting defers the work until this destroy callback has returned; the player null check
        // is made when the task runs, not when it is posted.
        this.playerService.groupSurface.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                if (playerService.player != null) {
                    playerService.onSurfaceDestroyed();
                }
            }
        });
    }
}
