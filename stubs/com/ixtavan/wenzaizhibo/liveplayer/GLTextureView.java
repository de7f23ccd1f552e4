// Stand-in for the live engine's GL texture view (a renderer); it runs no GL thread.
package com.ixtavan.wenzaizhibo.liveplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plain stand-in for the live engine's GL texture view (a renderer that runs the Renderer on its
 * own EGL thread): it keeps the renderer and its settings but runs no GL thread, so the renderer
 * is never called.
 */
public class GLTextureView extends TextureView {
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        boolean onDrawFrame(GL10 gl);

        void onSurfaceDestroyed();
    }

    private Renderer renderer;
    private int eglContextClientVersion;
    private int renderMode = RENDERMODE_CONTINUOUSLY;
    private boolean renderRequested;

    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEGLContextClientVersion(int version) {
        eglContextClientVersion = version;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public void requestRender() {
        renderRequested = true;
    }
}
