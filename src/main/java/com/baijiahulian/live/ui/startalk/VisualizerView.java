/*
 * Draws the most recent byte buffer with each added renderer. setmFFTBytes stores the buffer and
 * requests a redraw, and onDraw passes it, with the view's full bounds, to every renderer. Nothing
 * is drawn until a first buffer arrives.
 */
package com.baijiahulian.live.ui.startalk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Draws the latest PCM bytes with every added {@link Renderer}.
 */
public class VisualizerView extends View {
    /**
     * Holds the caller's array reference itself, so the next draw reads whatever the array
     * contains at that moment.
     */
    private byte[] mFFTBytes;
    private final Rect mRect = new Rect();
    /**
     * A set, so adding the same renderer twice draws it once; a HashSet gives no fixed draw order
     * among renderers.
     */
    private final Set<Renderer> mRenderers = new HashSet<>();

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addRenderer(Renderer renderer) {
        if (renderer != null) {
            mRenderers.add(renderer);
        }
    }

    public void clearRenderers() {
        mRenderers.clear();
    }

    /**
     * May be called from the recording thread; the view is redrawn on the UI thread.
     */
    public void setmFFTBytes(byte[] bytes) {
        mFFTBytes = bytes;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFFTBytes == null) {
            return;
        }
        // The rect is reused and reset on each draw to the view's current size, so renderers
        // follow layout changes.
        mRect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : mRenderers) {
            renderer.render(canvas, mFFTBytes, mRect);
        }
    }
}
