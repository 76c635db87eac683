/*
 * A GLSurfaceView that hands each I420 frame to a GlVideoRenderer bound to this view.
 */
package tv.renlera.medialibrary;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GlFFSurfaceView extends GLSurfaceView {
    private GlVideoRenderer renderer = new GlVideoRenderer(this);

    public GlFFSurfaceView(Context context) {
        super(context);
    }

    /**
     * Synchronized, so frames from different threads reach the renderer one at a time.
     */
    public synchronized void renderFrame(FFVideoCodec.I420Frame videoFrame) {
        renderer.renderFrame(videoFrame);
    }
}
