package com.norsaro.rendermanager.videoRender;

/**
 * Drawing callbacks of GLESRenderThread, called on its GL thread.
 */
public interface IGLESRender {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onDrawFrame();

    void onDestorySurface();
}
