// Stand-in for the live engine's GL beauty filter (a renderer); it draws nothing.
package com.ixtavan.wenzaizhibo.liveplayer;

import android.content.Context;

import java.nio.FloatBuffer;

/**
 * Plain stand-in for the live engine's GL beauty filter (a renderer): it keeps its level and
 * sizes and draws nothing.
 */
public class MagicBeautyFilter {
    private final Context context;
    private int beautyLevel;
    private int inputWidth;
    private int inputHeight;
    private int outputWidth;
    private int outputHeight;

    public MagicBeautyFilter(Context context) {
        this.context = context;
    }

    public void init() {
    }

    public void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    public void onInputSizeChanged(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public int onDrawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return textureId;
    }

    public void destroy() {
    }
}
