/*
 * Draws a text string anchored at its source point, wrapped to the canvas width. It has no drag
 * behaviour, so appendPoint and calculateRect do nothing.
 */
package com.zenberix.pbvm.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextShape extends Shape {
    /**
     * Built from the paint once, in the constructor; a later setPaint does not update it.
     */
    private TextPaint textPaint;
    private String mText;

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public TextShape(Paint mPaint) {
        super(mPaint);
        textPaint = new TextPaint(mPaint);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void appendPoint(Point endPoint) {

    }

    /**
     * Leaves rect alone, so the first measureRect pads the zero rect to (-20, -20, 20, 20) around
     * the origin. Later calls keep that box because it is already 40 wide.
     */
    @Override
    protected void calculateRect() {

    }

    @Override
    public void onDraw(Canvas canvas, float scale, float offsetX, float offsetY) {
        // Lays out left-aligned with normal line spacing and wraps at the full canvas width
        // whatever the anchor's x is; text size is not multiplied by scale.
        StaticLayout staticLayout = new StaticLayout(mText, textPaint, canvas.getWidth(),
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        // save and restore undo the translate, so shapes drawn later keep their own positions.
        canvas.save();
        canvas.translate(mSourcePoint.x * scale + offsetX, mSourcePoint.y * scale + offsetY);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void copyShape(Shape shape) {
        TextShape textShape = (TextShape) shape;
        this.mText = textShape.getText();
    }
}
