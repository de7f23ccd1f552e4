package com.valravia.weishi;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * The SurfaceView as a device has it, for every test (named in robolectric.properties): its holder has a Surface
 * from the start, invalid until the view is attached to a window and shown; then, before the view draws, the
 * surface is valid and the holder's callbacks are told surfaceCreated and surfaceChanged (the view's size); when
 * the view is hidden or leaves the window they are told surfaceDestroyed and the surface is invalid again.
 */
@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        view.getViewTreeObserver().addOnPreDrawListener(holder);
        view.addOnAttachStateChangeListener(holder);
    }

    private class Holder extends FakeSurfaceHolder implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
        private Surface surface = new Surface();
        private boolean created;

        Holder() {
            surface.release();
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        }

        @Override
        public boolean onPreDraw() {
            if (view.isShown() && !created) {
                created = true;
                surface = ImageReader.newInstance(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), PixelFormat.RGBA_8888, 2).getSurface();
                for (Callback callback : new ArrayList<>(getCallbacks())) callback.surfaceCreated(this);
                for (Callback callback : new ArrayList<>(getCallbacks())) {
                    callback.surfaceChanged(this, getRequestedFormat(), view.getWidth(), view.getHeight());
                }
            } else if (!view.isShown()) {
                destroy();
            }
            return true;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
            view.removeOnAttachStateChangeListener(this);
            destroy();
        }

        private void destroy() {
            if (!created) return;
            created = false;
            for (Callback callback : new ArrayList<>(getCallbacks())) callback.surfaceDestroyed(this);
            surface.release();
        }
    }
}
