package tv.renlera.medialibrary;

import android.opengl.GLES20;

public class FFShader {
    /**
     * Passes texcoord through unchanged so the fragment shader samples all three planes at the
     * same coordinate; gl_Position is the only transformed output.
     */
    private final String vertexShaderCode =
            "attribute vec4 position;\n" +
            "attribute vec2 texcoord;\n" +
            "uniform mat4 modelViewProjectionMatrix;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main()\n" +
            "{\n" +
            "gl_Position = modelViewProjectionMatrix * position;\n" +
            "v_texcoord = texcoord.xy;\n" +
            "}\n";

    // The fragment shader both displays the image and converts from YUV to RGB.
    private final String fragmentShaderCode =
            "varying highp vec2 v_texcoord;\n" +
            "uniform sampler2D s_texture_y;\n" +
            "uniform sampler2D s_texture_u;\n" +
            "uniform sampler2D s_texture_v;\n" +
            "void main()\n" +
            "{\n" +
            "highp float y = texture2D(s_texture_y, v_texcoord).r;\n" +
            "highp float u = texture2D(s_texture_u, v_texcoord).r - 0.5;\n" +
            "highp float v = texture2D(s_texture_v, v_texcoord).r - 0.5;\n" +
            "highp float r = y + 1.402 * v;\n" +
            "highp float g = y - 0.344 * u - 0.714 * v;\n" +
            "highp float b = y + 1.772 * u;\n" +
            "gl_FragColor = vec4(r,g,b,1.0);\n" +
            "}\n";


    private int vertexShader;
    private int fragmentShader;

    private int program;

    /**
     * Returns the shader handle even if compilation failed; the compile status is never read, so a
     * bad source only shows up later when the program links or draws.
     */
    private int loadShader(int type, String shaderCode){
        // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
        // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
        int shader = GLES20.glCreateShader(type);

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }

    public int getProgram() {
        return program;
    }

    /**
     * Must run on the thread that owns the current GL context, since every call here goes to
     * GLES20 for that context.
     */
    public void loadGLShader(){
        vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

        // The program keeps its own references to the attached shaders, so the shader handles stay
        // valid until they are detached.
        program = GLES20.glCreateProgram();             // create empty OpenGL Program
        GLES20.glAttachShader(program, vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(program, fragmentShader); // add the fragment shader to program
        GLES20.glLinkProgram(program);                  // creates OpenGL program executables

    }

    /**
     * Releases both shader objects and the program.
     */
    public void unloadShader(){
        GLES20.glDetachShader(program, vertexShader);
        GLES20.glDetachShader(program, fragmentShader);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        GLES20.glDeleteProgram(program);
    }
}
