/*
 * Renders video frames from three separate I420 planes onto a GLSurfaceView. The decoder side
 * hands over the planes with setDataPoint and the picture size with setVideoDimension. On the GL
 * thread, onDrawFrame copies those values and the viewport under the object's lock, uploads each
 * plane as a luminance texture and draws one quad over the whole viewport, and the fragment shader
 * turns YUV into RGB. Zoom and pan change only the display rectangle used as the viewport:
 * fitDisplay resets it, changeDisplayWH and changeOffset grow and move it, and clampDisplay keeps
 * it over the fitted area.
 */
package com.peltanix.ui.view;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.nordavik.Library.util.L;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws I420 frames (Y, U and V planes) with GLES20. The picture is fitted into the surface
 * keeping its aspect ratio; zoom and pan move the GL viewport, which must always cover the fitted
 * area.
 */
public class GLFrameRenderer2 implements GLSurfaceView.Renderer {
    private static final String TAG = "GLFrameRenderer2";

    /**
     * The zoom limit is a multiple of the fitted width; a fitted width of 1080 allows at most
     * 4320.
     */
    private static final int MAX_SCALE = 4;

    private static final String VERTEX_SHADER =
            "attribute vec4 vPosition;\n" +
            "attribute vec2 a_texCoord;\n" +
            "varying vec2 tc;\n" +
            "void main() {\n" +
            "    gl_Position = vPosition;\n" +
            "    tc = a_texCoord;\n" +
            "}\n";

    // BT.601, video range
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D tex_y;\n" +
            "uniform sampler2D tex_u;\n" +
            "uniform sampler2D tex_v;\n" +
            "varying vec2 tc;\n" +
            "void main() {\n" +
            "    float y = 1.164 * (texture2D(tex_y, tc).r - 0.0625);\n" +
            "    float u = texture2D(tex_u, tc).r - 0.5;\n" +
            "    float v = texture2D(tex_v, tc).r - 0.5;\n" +
            "    float r = y + 1.596 * v;\n" +
            "    float g = y - 0.391 * u - 0.813 * v;\n" +
            "    float b = y + 2.018 * u;\n" +
            "    gl_FragColor = vec4(r, g, b, 1.0);\n" +
            "}\n";

    /**
     * The corners run bottom left, bottom right, top left, top right, the order a four-vertex
     * triangle strip needs. They span the whole viewport, so the viewport alone decides where the
     * picture appears and how large it is.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    // first plane row at the top of the screen
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private GLSurfaceView targetSurface;

    private int program = 0;
    private int positionHandle, coordHandle;
    private int yHandle, uHandle, vHandle;
    /**
     * Indexes 0, 1 and 2 hold the Y, U and V textures, and uploadPlane uses the same numbers as
     * texture units.
     */
    private int[] textures = new int[3];
    private FloatBuffer vertexBuffer, coordBuffer;

    private byte[] yPlane, uPlane, vPlane;
    private int videoWidth, videoHeight;

    // surface size
    private int screenWidth, screenHeight;
    // the picture fitted into the surface, in GL window coordinates (origin bottom left)
    private int fitX, fitY, fitW, fitH;
    // what is drawn now: the fitted area, or a zoomed and moved copy of it
    private int displayX, displayY, displayW, displayH;

    public GLFrameRenderer2(GLSurfaceView surface) {
        targetSurface = surface;
        vertexBuffer = toBuffer(VERTICES);
        coordBuffer = toBuffer(TEX_COORDS);
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Direct buffers in native byte order, as glVertexAttribPointer needs; each float takes 4
        // bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        L.i(TAG, "onSurfaceCreated");
        // GL objects can be created only once the surface's context exists, which is why this is
        // not done in the constructor. A new context calls this method again, and everything is
        // rebuilt.
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        coordHandle = GLES20.glGetAttribLocation(program, "a_texCoord");
        yHandle = GLES20.glGetUniformLocation(program, "tex_y");
        uHandle = GLES20.glGetUniformLocation(program, "tex_u");
        vHandle = GLES20.glGetUniformLocation(program, "tex_v");

        GLES20.glGenTextures(3, textures, 0);
        // GLES20 accepts textures whose sides are not powers of two, such as 640x360 planes, only
        // with linear filtering without mipmaps and with edge clamping.
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // U and V rows of odd widths are not 4-byte aligned
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        L.i(TAG, "onSurfaceChanged " + width + "x" + height);
        screenWidth = width;
        screenHeight = height;
        fitDisplay();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        byte[] y, u, v;
        int w, h;
        // Takes the plane references, the size and the viewport in one locked block, so no setter
        // can change them halfway through; the uploads then run without holding the lock.
        synchronized (this) {
            y = yPlane;
            u = uPlane;
            v = vPlane;
            w = videoWidth;
            h = videoHeight;
            GLES20.glViewport(displayX, displayY, displayW, displayH);
        }
        if (program == 0 || y == null || u == null || v == null || w <= 0 || h <= 0) {
            return;
        }
        // planes sized for another resolution are not drawn
        if (y.length < w * h || u.length < (w / 2) * (h / 2) || v.length < (w / 2) * (h / 2)) {
            // For 640x480 the arrays must hold at least 307200 bytes of Y and 320*240 = 76800
            // bytes each of U and V.
            return;
        }

        GLES20.glUseProgram(program);
        uploadPlane(0, yHandle, y, w, h);
        // Chroma planes are half size in both directions; integer division rounds odd sizes down,
        // so a width of 641 gives 320.
        uploadPlane(1, uHandle, u, w / 2, h / 2);
        uploadPlane(2, vHandle, v, w / 2, h / 2);

        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 8, coordBuffer);
        GLES20.glEnableVertexAttribArray(coordHandle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordHandle);
    }

    private void uploadPlane(int unit, int handle, byte[] plane, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
        // LUMINANCE puts each byte in the r channel, which the shader samples; the wrap limits the
        // read to width*height bytes even when the array is larger.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(plane, 0, width * height));
        GLES20.glUniform1i(handle, unit);
    }

    private int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int prog = GLES20.glCreateProgram();
        GLES20.glAttachShader(prog, vertexShader);
        GLES20.glAttachShader(prog, fragmentShader);
        GLES20.glLinkProgram(prog);
        int[] status = new int[1];
        GLES20.glGetProgramiv(prog, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            L.e(TAG, "link program fail: " + GLES20.glGetProgramInfoLog(prog));
            GLES20.glDeleteProgram(prog);
            return 0;
        }
        return prog;
    }

    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            L.e(TAG, "compile shader fail: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Fits the picture into the surface, centred and keeping its aspect ratio; any zoom is dropped.
     */
    private void fitDisplay() {
        if (screenWidth <= 0 || screenHeight <= 0) {
            return;
        }
        if (videoWidth <= 0 || videoHeight <= 0) {
            fitW = screenWidth;
            fitH = screenHeight;
        } else if ((long) videoWidth * screenHeight > (long) screenWidth * videoHeight) {
            // Reached when the video is relatively wider than the surface, which is judged by
            // cross multiplication in long to avoid overflow. A 1920x1080 video on a 1080x1920
            // surface gives 1920*1920 > 1080*1080, so fitH = 1080*1080/1920 = 607 and fitY =
            // (1920-607)/2 = 656.
            fitW = screenWidth;
            fitH = (int) ((long) screenWidth * videoHeight / videoWidth);
        } else {
            // Equal ratios also land here: 1280x720 on 1920x1080 gives fitW = 1080*1280/720 =
            // 1920, which fills the surface.
            fitH = screenHeight;
            fitW = (int) ((long) screenHeight * videoWidth / videoHeight);
        }
        fitX = (screenWidth - fitW) / 2;
        fitY = (screenHeight - fitH) / 2;
        displayX = fitX;
        displayY = fitY;
        displayW = fitW;
        displayH = fitH;
    }

    /**
     * Keeps the zoomed picture over the whole fitted area.
     */
    private void clampDisplay() {
        // displayX is kept between fitX+fitW-displayW and fitX; with fitX 0, fitW 1080 and
        // displayW 2160 it stays within -1080..0. When displayW equals fitW, the range shrinks to
        // fitX alone.
        displayX = Math.min(fitX, Math.max(displayX, fitX + fitW - displayW));
        displayY = Math.min(fitY, Math.max(displayY, fitY + fitH - displayH));
    }

    public synchronized void setVideoDimension(int width, int height) {
        L.i(TAG, "setVideoDimension " + width + "x" + height);
        if (width == videoWidth && height == videoHeight) {
            return;
        }
        videoWidth = width;
        videoHeight = height;
        fitDisplay();
    }

    /**
     * The planes are filled by the decoder; each drawn frame uploads what they hold.
     */
    public synchronized void setDataPoint(byte[] y, byte[] u, byte[] v) {
        yPlane = y;
        uPlane = u;
        vPlane = v;
    }

    /**
     * The picture or the surface changed: start again from the fitted size.
     */
    public synchronized void onConfigChange(int config) {
        L.i(TAG, "onConfigChange " + config);
        fitDisplay();
        targetSurface.requestRender();
    }

    /**
     * Moves a zoomed picture; offsetX is the finger's move to the left, offsetY its move down
     * (GestureDetector distanceX and -distanceY).
     */
    public synchronized void changeOffset(int offsetX, int offsetY) {
        if (!isScaleDisplayer()) {
            return;
        }
        // Subtracting makes the picture follow the finger: a move of 50 to the left lowers
        // displayX by 50, and a move down lowers displayY, which moves the picture down in GL
        // coordinates.
        displayX -= offsetX;
        displayY -= offsetY;
        clampDisplay();
    }

    /**
     * Zooms to width x height around the focus point (view coordinates, y down). The size stays
     * between the fitted size and MAX_SCALE times it, with the fitted aspect ratio. Returns false
     * when nothing changed.
     */
    public synchronized boolean changeDisplayWH(int focusX, int focusY, int width, int height) {
        if (fitW <= 0 || fitH <= 0) {
            return false;
        }
        // The width is held between fitW and fitW*MAX_SCALE, and the height is derived from it, so
        // the fitted aspect ratio is kept.
        int newW = Math.max(fitW, Math.min(width, fitW * MAX_SCALE));
        int newH = (int) ((long) newW * fitH / fitW);
        if (newW == displayW && newH == displayH) {
            return false;
        }
        // View y grows downwards and the GL viewport's y grows upwards, so the focus is flipped
        // before use.
        float glFocusY = screenHeight - focusY;
        // Keeps the point under the focus fixed. With focus 540, displayX 0, displayW 1080 and
        // newW 2160, displayX becomes 540 - 540*2 = -540, which lies inside the clamp range
        // -1080..0.
        displayX = (int) (focusX - (focusX - displayX) * (float) newW / displayW);
        displayY = (int) (glFocusY - (glFocusY - displayY) * (float) newH / displayH);
        displayW = newW;
        displayH = newH;
        clampDisplay();
        return true;
    }

    public synchronized int getDisplayW() {
        return displayW;
    }

    public synchronized int getDisplayH() {
        return displayH;
    }

    public synchronized boolean isScaleDisplayer() {
        // True when the display rectangle is larger than the fitted area, which after clampDisplay
        // means zoomed in.
        return displayW > fitW || displayH > fitH;
    }
}
