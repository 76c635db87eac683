/*
 * Shows the frames a decoder writes into a SurfaceTexture on a GL surface, optionally flipped.
 * From Android O the SurfaceTexture is made detached on the UI thread; below O it is made on the
 * GL thread, bound to its texture, then handed to the UI thread by post. Either way the callback
 * hears surfaceCreated only after the field is set. Each new frame requests one render, and
 * onDrawFrame latches it, applies the texture transform and draws a full-screen quad scaled by -1
 * on the flipped axes.
 */
package video.videoplayer.hdplayer.view.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import tv.renlera.medialibrary.FFSurfaceView;
import tv.renlera.medialibrary.GlUtil;

/**
 * A surface for Android's decoders that can mirror the picture: the decoder draws into a
 * SurfaceTexture, and each new frame is drawn from that texture onto this GL surface, flipped as
 * the render mode says. The callback set with setSurfaceCallback hears surfaceCreated once the
 * texture exists, and surfaceDestroyed before it goes.
 */
public class VideoTextureView extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private static final String VERTEX_SHADER =
            "uniform mat4 uMvpMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMvpMatrix * aPosition;\n" +
            "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";
    /**
     * The external-OES sampler is needed because a SurfaceTexture's texture is
     * GL_TEXTURE_EXTERNAL_OES, not a plain 2D texture.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";
    /**
     * Four corners in triangle-strip order, two floats each (bottom-left, bottom-right, top-left,
     * top-right), covering the whole viewport; TEX_COORDS pairs with them one to one.
     */
    private static final FloatBuffer VERTICES = GlUtil.createFloatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    private static final FloatBuffer TEX_COORDS = GlUtil.createFloatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    private SurfaceHolder.Callback surfaceCallback;
    private SurfaceTexture surfaceTexture;
    /**
     * Volatile because setMirrorMode writes it on the caller's thread while onDrawFrame reads it
     * on the GL thread.
     */
    private volatile FFSurfaceView.RenderMode mirrorMode = FFSurfaceView.RenderMode.NORMAL;
    private final float[] texMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private int program;
    private int texture;

    public VideoTextureView(Context context) {
        super(context);
        initGL();
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGL();
    }

    private void initGL() {
        // The client version must be set before setRenderer and the render mode after it, or
        // GLSurfaceView throws; WHEN_DIRTY draws only on requestRender.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setSurfaceCallback(SurfaceHolder.Callback callback) {
        this.surfaceCallback = callback;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /** Flips the picture: NORMAL, MIRROR_H, MIRROR_V or both. */
    public void setMirrorMode(FFSurfaceView.RenderMode mode) {
        this.mirrorMode = mode;
        // Redraws at once so the flip shows without waiting for the next decoded frame.
        requestRender();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // Below O nothing is made here; onSurfaceCreated builds the texture on the GL thread and
        // posts the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Made detached, so the decoder can start now; the GL thread attaches its texture.
            surfaceTexture = new SurfaceTexture(false);
            surfaceTexture.setOnFrameAvailableListener(this);
            if (surfaceCallback != null) {
                surfaceCallback.surfaceCreated(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
        // Below O the texture may not exist yet when the first change arrives, and the callback
        // then hears no change.
        if (surfaceCallback != null && surfaceTexture != null) {
            surfaceCallback.surfaceChanged(holder, format, w, h);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The callback hears of it while the texture is still alive; super, which ends the GL
        // side, runs before the texture is released.
        if (surfaceCallback != null) {
            surfaceCallback.surfaceDestroyed(holder);
        }
        super.surfaceDestroyed(holder);
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread at start and again whenever a new EGL context is made, so program
        // and texture are rebuilt each time.
        program = buildProgram();
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        SurfaceTexture current = surfaceTexture;
        if (current != null) {
            try {
                current.attachToGLContext(texture);
            } catch (RuntimeException e) {
                // Still attached to a context that was lost: detach, then attach to this one.
                current.detachFromGLContext();
                current.attachToGLContext(texture);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Bound to the new texture name when made, so no attach is needed; the field and the
            // callback are set on the UI thread.
            SurfaceTexture created = new SurfaceTexture(texture);
            created.setOnFrameAvailableListener(this);
            post(() -> {
                surfaceTexture = created;
                if (surfaceCallback != null) {
                    surfaceCallback.surfaceCreated(getHolder());
                }
            });
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        SurfaceTexture current = surfaceTexture;
        // Clearing first means a frame with no texture or program shows black rather than stale
        // contents.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (current == null || program == 0) {
            return;
        }
        try {
            // Latches the newest frame; if that throws, this frame stays black.
            current.updateTexImage();
        } catch (RuntimeException e) {
            return;
        }
        current.getTransformMatrix(texMatrix);
        // For MIRROR_HV the scale is (-1, -1, 1), sending corner (1, 1) to (-1, -1), a half turn;
        // MIRROR_H only negates x.
        Matrix.setIdentityM(mvpMatrix, 0);
        FFSurfaceView.RenderMode mode = mirrorMode;
        boolean flipH = mode == FFSurfaceView.RenderMode.MIRROR_H || mode == FFSurfaceView.RenderMode.MIRROR_HV;
        boolean flipV = mode == FFSurfaceView.RenderMode.MIRROR_V || mode == FFSurfaceView.RenderMode.MIRROR_HV;
        Matrix.scaleM(mvpMatrix, 0, flipH ? -1f : 1f, flipV ? -1f : 1f, 1f);

        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvpMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glEnableVertexAttribArray(position);
        // Stride 8 is two 4-byte floats per vertex, matching how the buffers are packed.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, VERTICES);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, TEX_COORDS);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private static int buildProgram() {
        int vertex = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertex, VERTEX_SHADER);
        GLES20.glCompileShader(vertex);
        int fragment = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fragment, FRAGMENT_SHADER);
        GLES20.glCompileShader(fragment);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        return program;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // May arrive on any thread; requestRender can be called from there and queues one draw per
        // new frame.
        requestRender();
    }
}
