package com.baijiahulian.live.ui.startalk;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Renderer holds the observable context that is rendered by the {@link VisualizerView}.
 *
 * <p>Different custom renderers can be added here depending on every implementation.</p>
 */
public abstract class Renderer {
    /**
     * Four floats per bar: x and y of both ends of the bar.
     */
    protected float[] mFFTPoints;

    /**
     * Makes sure the point buffer is large enough, then lets the subclass draw on the {@link VisualizerView}'s canvas
     *
     * @param canvas  {@link Canvas} - Canvas to draw Visualization on
     * @param data    {@link byte[]}
     * @param surface {@link Rect}
     */
    public void render(Canvas canvas, byte[] data, Rect surface) {
        // The buffer only grows and is reused across frames. Sizing it four per byte covers
        // lineNumber bars whenever data.length is at least lineNumber.
        if (mFFTPoints == null || mFFTPoints.length < data.length * 4) {
            mFFTPoints = new float[data.length * 4];
        }
        onRender(canvas, data, surface);
    }

    public abstract void onRender(Canvas canvas, byte[] data, Rect surface);
}
