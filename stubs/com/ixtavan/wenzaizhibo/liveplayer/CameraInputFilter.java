// Stand-in for the live engine's camera preview GL filter (a renderer); it draws nothing.
package com.ixtavan.wenzaizhibo.liveplayer;

import java.nio.FloatBuffer;

/**
 * Plain stand-in for the camera preview's GL filter (a renderer of the live engine): it keeps the
 * sizes and transform it is given and draws nothing; drawing to a texture hands the input
 * texture on.
 */
public class CameraInputFilter {
    private int inputWidth;
    private int inputHeight;
    private int outputWidth;
    private int outputHeight;
    private float[] textureTransformMatrix;
    private int frameBufferWidth = -1;
    private int frameBufferHeight = -1;

    public void init() {
    }

    public void onInputSizeChanged(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setTextureTransformMatrix(float[] matrix) {
        textureTransformMatrix = matrix;
    }

    public int onDrawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return textureId;
    }

    public int onDrawToTexture(int textureId) {
        return textureId;
    }

    public void initCameraFrameBuffer(int width, int height) {
        frameBufferWidth = width;
        frameBufferHeight = height;
    }

    public void destroyFrameBuffers() {
        frameBufferWidth = -1;
        frameBufferHeight = -1;
    }
}
