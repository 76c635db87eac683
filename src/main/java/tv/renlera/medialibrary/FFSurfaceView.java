/*
 * A GLSurfaceView that is its own renderer and draws frames held by a native decoder handle,
 * redrawing only on request. A codec passes its handle through setPtr, then calls
 * requestFrameRender, which stores the frame size and mirror mode and either asks for a redraw or
 * drops the pending buffer natively. On the GL thread, onDrawFrame loads the shaders once a frame
 * size is known and renders through the handle. isShaderInit is shared between the GL thread and
 * surface callbacks; surfaceDestroyed queues the unload on the GL thread. Surface events are
 * forwarded to callbacks added through addCallback.
 */
package tv.renlera.medialibrary;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FFSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    private List<SurfaceHolder.Callback> callbackList = new ArrayList<>();

    private boolean isShaderInit = false;

    /**
     * The number of each mode is what onDrawFrame passes to the native renderer.
     */
    public enum RenderMode {
        NORMAL(0), MIRROR_H(1), MIRROR_V(2), MIRROR_HV(3) ;

        int number;

        RenderMode(int n) {
            this.number = n;
        }

        /**
         * Any unknown number falls back to NORMAL.
         */
        RenderMode fromNum(int n) {
            if(n == NORMAL.number) return NORMAL;
            else if(n == MIRROR_H.number) return MIRROR_H;
            else if(n == MIRROR_V.number) return MIRROR_V;
            else if(n == MIRROR_HV.number) return MIRROR_HV;
            else return NORMAL;
        }

        /**
         * Cycles in declaration order; for example, MIRROR_HV (3) gives 4, which reaches the value
         * count and wraps to NORMAL.
         */
        public RenderMode next() {
            int next = number + 1;
            if(next >= RenderMode.values().length) next = 0;
            return fromNum(next);
        }
    }

    private RenderMode renderingMode = RenderMode.NORMAL;
    private int frameHeight = 0;
    private int frameWidth = 0;
    /**
     * Native codec handle; while it is 0, frames are not rendered.
     */
    private long ptr;

    public FFSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ptr = 0;
        initGL();
    }
    public FFSurfaceView(Context context) {
        super(context);
        this.ptr = 0;
        initGL();
    }

    private void initGL() {
        // GLSurfaceView requires the client version to be set before setRenderer.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void addCallback(SurfaceHolder.Callback cb) {
        callbackList.add(cb);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new GL context holds no shaders yet; the next frame loads them.
        isShaderInit = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        if(this.callbackList != null && this.callbackList.size() > 0) {
            for(SurfaceHolder.Callback cb : callbackList) {
                cb.surfaceCreated(holder);
            }
        }
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Shaders are released on the GL thread, before it tears down the surface, and loaded
        // again at the next frame.
        if(isShaderInit) {
            queueEvent(() -> {
                unloadShader();
                isShaderInit = false;
            });
        }
        if(this.callbackList != null && this.callbackList.size() > 0) {
            for(SurfaceHolder.Callback cb : callbackList) {
                cb.surfaceDestroyed(holder);
            }
            // Callbacks last for one surface lifetime and must be added again for the next
            // surface.
            callbackList.clear();
        }
        super.surfaceDestroyed(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);

        // The native side learns the new size before any forwarded callback runs.
        nativeSurfaceChanged(width, height);

        if(this.callbackList != null && this.callbackList.size() > 0) {
            for(SurfaceHolder.Callback cb : callbackList) {
                cb.surfaceChanged(holder, format, width, height);
            }
        }
    }

    public void loadShader() {
        nativeInitShaders();
    }
    public void unloadShader() {
        nativeDeinitShaders();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing is drawn, and no shaders are loaded, until requestFrameRender has supplied a
        // positive width and height.
        if(frameWidth > 0 && frameHeight > 0) {
            if(!isShaderInit) {
                loadShader();
                isShaderInit = true;
            }
            if (ptr != 0) {
                nativeRenderOutputBuffer(this.ptr, true, renderingMode.number);
            }
        }
    }

    public void setPtr(long ptr) {
        this.ptr = ptr;
    }

    public void pauseAndReleaseCodecPointer() {

        // Clearing the handle first stops onDrawFrame from using it before the GL thread is
        // paused.
        setPtr(0);
        this.onPause();
    }

    public void requestFrameRender(int width, int height, boolean requestFrameNow, RenderMode mode) {

        this.renderingMode = mode;
        this.frameWidth = width;
        this.frameHeight = height;

        // When no draw is wanted, the pending output buffer is discarded natively instead.
        if(requestFrameNow) this.requestRender();
        else nativeDropOutputBuffer(this.ptr);
    }

    /*NDK*/
    private native void nativeInitShaders();
    private native void nativeDeinitShaders();
    private native void nativeSurfaceChanged(int width, int height);
    private native long nativeRenderOutputBuffer(long ptr, boolean renderNow, int renderMode);
    private native long nativeDropOutputBuffer(long ptr);
}
