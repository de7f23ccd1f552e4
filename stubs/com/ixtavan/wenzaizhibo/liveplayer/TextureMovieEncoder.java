// Stand-in for the live engine's hardware video encoder; it encodes no frame.
package com.ixtavan.wenzaizhibo.liveplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;

/**
 * Plain stand-in for the live engine's hardware video encoder (it encodes the preview texture
 * for publishing): it keeps whether it records and what it is set to; no frame is encoded.
 */
public class TextureMovieEncoder {

    public static class EncoderConfig {
        final int width;
        final int height;
        final int bitRate;
        final int rotation;
        final EGLContext eglContext;

        public EncoderConfig(int width, int height, int bitRate, int rotation, EGLContext sharedEglContext) {
            this.width = width;
            this.height = height;
            this.bitRate = bitRate;
            this.rotation = rotation;
            this.eglContext = sharedEglContext;
        }
    }

    private final Context context;
    private volatile boolean recording;
    private EncoderConfig config;
    private int textureId;
    private int beautyLevel;
    private int cropMode;
    private int previewWidth;
    private int previewHeight;
    private int viewWidth;
    private int viewHeight;

    public TextureMovieEncoder(Context context) {
        this.context = context;
    }

    public void startRecording(EncoderConfig config) {
        this.config = config;
        recording = true;
    }

    public void stopRecording() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public void waitEncoder() {
    }

    public void updateSharedContext(EGLContext sharedContext) {
    }

    public void frameAvailable(SurfaceTexture surfaceTexture) {
    }

    public void setTextureId(int id) {
        textureId = id;
    }

    public void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void adjustSizeEncoder(int rotation, boolean isFront, boolean cropped) {
    }
}
