/*
 * Draws a text string at the scaled source point, using a StaticLayout that wraps at the full
 * canvas width. It has no geometry of its own, because appendPoint and calculateRect do nothing.
 * As a result, measureRect only widens the empty rect to a 40 by 40 box centred on the origin.
 */
package com.zenberix.livecore.graffiti.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextShape extends Shape {

    private String mText;
    private TextPaint textPaint;

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public TextShape(Paint paint) {
        super(paint);
        // textPaint is built from the constructor argument, so a later setPaint changes mPaint but
        // not how the text is drawn.
        textPaint = new TextPaint(paint);

    }

    @Override
    public void appendPoint(Point e) {

    }

    @Override
    protected void calculateRect() {

    }

    @Override
    public boolean isEraseSelected(Rect eraseRect) {
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void onDraw(Canvas canvas, float ratio, float offsetX, float offsetY) {

        StaticLayout layout = new StaticLayout(mText, textPaint, canvas.getWidth(),
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

        // save and restore keep the translation from carrying over into later draws on the same
        // canvas. The text size is not multiplied by ratio.
        canvas.save();

        canvas.translate(mSourcePoint.x * ratio + offsetX, mSourcePoint.y * ratio + offsetY);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void copyShape(Shape shape) {
        TextShape textShape = (TextShape) shape;
        mText = textShape.getText();
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
