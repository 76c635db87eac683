package tv.renlera.medialibrary;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws I420 frames on a GLSurfaceView: the Y, U and V planes go into three luminance textures and
 * FFShader turns them into RGB. The renderer sets itself on the view and draws only when a frame
 * is handed in.
 */
public class GlVideoRenderer implements GLSurfaceView.Renderer {
    private static final FloatBuffer VERTICES = GlUtil.createFloatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});

    private final GLSurfaceView view;
    private final FFShader shader = new FFShader();
    private final int[] textures = new int[3];
    private final float[] mvpMatrix = new float[16];
    private FFVideoCodec.I420Frame pendingFrame;
    private boolean hasFrame = false;
    private FloatBuffer texCoords;
    private int texWidth = -1;
    private int texStride = -1;

    public GlVideoRenderer(GLSurfaceView view) {
        this.view = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(this);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    /** Copies the frame (the caller may reuse its planes) and asks for a draw. */
    public void renderFrame(FFVideoCodec.I420Frame frame) {
        if (frame == null || frame.yuvPlanes == null || frame.yuvStrides == null) {
            return;
        }
        synchronized (this) {
            if (pendingFrame == null || pendingFrame.width != frame.width || pendingFrame.height != frame.height
                    || !Arrays.equals(pendingFrame.yuvStrides, frame.yuvStrides)) {
                pendingFrame = new FFVideoCodec.I420Frame(frame.width, frame.height, frame.yuvStrides.clone(), null);
            }
            pendingFrame.copyFrom(frame);
            hasFrame = true;
        }
        view.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        shader.loadGLShader();
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GlUtil.checkNoGLES2Error("GlVideoRenderer textures");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (!hasFrame) {
                return;
            }
            FFVideoCodec.I420Frame frame = pendingFrame;
            // Rows are stride wide; the texture coordinates cut the padding off on the right.
            if (texCoords == null || texWidth != frame.width || texStride != frame.yuvStrides[0]) {
                float right = frame.yuvStrides[0] > 0 ? (float) frame.width / frame.yuvStrides[0] : 1f;
                texCoords = GlUtil.createFloatBuffer(new float[]{0f, 1f, right, 1f, 0f, 0f, right, 0f});
                texWidth = frame.width;
                texStride = frame.yuvStrides[0];
            }
            for (int i = 0; i < 3; i++) {
                int planeHeight = i == 0 ? frame.height : (frame.height + 1) / 2;
                ByteBuffer plane = frame.yuvPlanes[i];
                plane.position(0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, frame.yuvStrides[i], planeHeight, 0,
                        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
            }
        }
        int program = shader.getProgram();
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "position");
        int texcoord = GLES20.glGetAttribLocation(program, "texcoord");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "modelViewProjectionMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "s_texture_y"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "s_texture_u"), 1);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "s_texture_v"), 2);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, VERTICES);
        GLES20.glEnableVertexAttribArray(texcoord);
        GLES20.glVertexAttribPointer(texcoord, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texcoord);
        GlUtil.checkNoGLES2Error("GlVideoRenderer draw");
    }
}
