package tv.renlera.medialibrary;

import android.opengl.GLSurfaceView;

/**
 * Stand-in for the GL renderer of I420 frames, which is not rebuilt here: it takes the frames that
 * GlFFSurfaceView hands in without drawing them.
 */
public class GlVideoRenderer {
    public GlVideoRenderer(GLSurfaceView view) {
    }

    public void renderFrame(FFVideoCodec.I420Frame frame) {
    }
}
