/*
 * Inline image span that centres a drawable vertically against the text around it. getSize works
 * out whether the image is taller than the font, records that in isSmallImage and adjusts the line
 * metrics. draw then reads that flag to place the image, so getSize must run before draw.
 */
package com.zenberix.playback.chat.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterImageSpan extends ImageSpan {

    boolean isSmallImage = false;

    public CenterImageSpan(Drawable b) {
        super(b);
    }

    /**
     * 图片高度超过字体高度时，将行高上下均匀扩展以容纳图片
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect bounds = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = bounds.bottom - bounds.top;

            if (drHeight > fontHeight) {
                isSmallImage = false;
                // Half the overflow goes above the text and half below. For example, a font height
                // of 38 and an image of 60 give extra 11, so ascent rises by 11 and descent drops
                // by 11.
                int extra = (drHeight - fontHeight) / 2;
                fm.ascent = fmPaint.ascent - extra;
                fm.top = fmPaint.ascent - extra;
                fm.bottom = fmPaint.bottom + extra;
                fm.descent = fmPaint.descent + extra;
            } else {
                isSmallImage = true;
                // A short image sizes the line to the image's bottom above the baseline and leaves
                // nothing below it.
                fm.ascent = -bounds.bottom;
                fm.descent = 0;
                fm.top = fm.ascent;
                fm.bottom = 0;
            }
        }

        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        int transY;

        if (isSmallImage) {
            // This centres the image in the line box: a 40px line and a 20px image give dis 10, so
            // drawing starts at top + 10.
            int dis = (bottom - top) / 2 - drawable.getBounds().height() / 2;
            transY = top + dis;
        } else {
            transY = top;
        }

        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
