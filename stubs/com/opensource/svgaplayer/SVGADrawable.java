// Stand-in for SVGAPlayer (com.opensource.svgaplayer), not served by the registry: the drawable of an
// animation. The stand-in renders no vector frames; it draws the file's first shapes fitted to its bounds, then
// the dynamic images and texts of the current frame's layers stacked from the top left.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import java.util.Map;

/**
 * The picture is the same on every frame, because draw never reads currentFrame and
 * setCurrentFrame only invalidates. SVGAPlayer instead draws each keyed dynamic image or text in
 * its layer's place and scale; here the images are drawn unscaled down the left edge, then each
 * text one text size lower.
 */
public class SVGADrawable extends Drawable {
    private final SVGAVideoEntity videoItem;
    private final SVGADynamicEntity dynamicItem;
    private int currentFrame;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this(videoItem, new SVGADynamicEntity());
    }

    public SVGADrawable(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        this.videoItem = videoItem;
        this.dynamicItem = dynamicItem;
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    void setCurrentFrame(int frame) {
        if (currentFrame != frame) {
            currentFrame = frame;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!videoItem.viewBox.isEmpty()) {
            Matrix fit = new Matrix();
            fit.setRectToRect(videoItem.viewBox, new RectF(getBounds()), Matrix.ScaleToFit.CENTER);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            for (int i = 0; i < videoItem.shapes.size(); i++) {
                RectF shape = new RectF();
                fit.mapRect(shape, videoItem.shapes.get(i));
                paint.setColor(videoItem.colors.get(i));
                if (videoItem.ovals.get(i)) {
                    canvas.drawOval(shape, paint);
                } else {
                    canvas.drawRect(shape, paint);
                }
            }
        }
        float y = getBounds().top;
        for (Bitmap bitmap : dynamicItem.dynamicImage.values()) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, getBounds().left, y, null);
                y += bitmap.getHeight();
            }
        }
        for (Map.Entry<String, String> text : dynamicItem.dynamicText.entrySet()) {
            TextPaint paint = dynamicItem.dynamicTextPaint.get(text.getKey());
            if (paint != null && text.getValue() != null) {
                y += paint.getTextSize();
                canvas.drawText(text.getValue(), getBounds().left, y, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
