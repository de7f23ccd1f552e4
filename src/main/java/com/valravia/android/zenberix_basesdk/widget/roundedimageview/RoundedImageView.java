/*
 * Clips the image view's drawing to its bounds with rounded corners. The radius is read once from
 * the riv_corner_radius attribute, and a radius of 0 or less, the default, draws as a plain image
 * view.
 */
package com.valravia.android.zenberix_basesdk.widget.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.valravia.android.zenberix_basesdk.R;

/**
 * An image view whose image is clipped to a rectangle with rounded corners (riv_corner_radius).
 */
public class RoundedImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleAttr is passed through so that a theme style can also supply the radius. The
        // TypedArray must be recycled after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyleAttr, 0);
        cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0f);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius <= 0f) {
            super.onDraw(canvas);
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // The same radius is used for x and y, so the corners are circular arcs. The path is
        // rebuilt on each draw so that it follows size changes.
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
