/*
 * Draws one string centred across the width, with a thin red line along one edge. The text is
 * placed so that the midpoint of its font metrics falls on that same edge, leaving one half of the
 * glyphs inside the view. With TOP, the midpoint and the line sit on the bottom edge and the upper
 * half shows; with BOTTOM, both sit on the top edge and the lower half shows. The setters only
 * store values, and text must be set before the first draw.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.baijiahulian.live.ui.R;

public class PageTurnView extends View {
    /**
     * Orientation values read by onDraw and getStartY; any other value takes the TOP branch in
     * onDraw but gets a baseline of 0 from getStartY.
     */
    public final static int TOP = 3;
    public final static int BOTTOM = 4;
    private int textSize;
    private Paint textPaint;
    private String text;
    private int textColor;
    private int orientation = TOP;

    public PageTurnView(Context context) {
        super(context);
        init();
    }

    public PageTurnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageTurnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line and the text share one paint, so the red used for the line must be replaced by
        // textColor before the text is drawn.
        if (orientation == BOTTOM) {
            textPaint.setColor(Color.RED);
            // Line along the top edge, where BOTTOM also puts the text midpoint.
            canvas.drawLine(0, 0, getMeasuredWidth(), 0.5f, textPaint);
            textPaint.setColor(textColor);
            // Applied on each draw because setTextSize only stores the pixel value.
            textPaint.setTextSize(textSize);
            canvas.drawText(text, getWidth() / 2, getStartY(), textPaint);
        } else {
            textPaint.setColor(Color.RED);
            canvas.drawLine(0, getMeasuredHeight() - 0.5f, getMeasuredWidth(), getMeasuredHeight(), textPaint);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            canvas.drawText(text, getWidth() / 2, getStartY(), textPaint);
        }
    }

    private void init() {
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textColor = getResources().getColor(R.color.live_black);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);// 抗锯齿
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);// 粗体
        // 29 sp in pixels, for example 58 px where the scaled density is 2.
        textSize = sp2px(29);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextSize(int textSize) {
        this.textSize = sp2px(textSize);
    }

    public void setText(String text) {
        this.text = text;
    }

    private boolean isNeedAdjust(String text) {
        switch (text) {
            case "7":
            case "2":
            case "4":
                return true;
        }
        return false;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    private int sp2px(int value) {
        // applyDimension multiplies by the scaled density and the int cast drops the fraction, so
        // 29 sp at 1.5 gives 43 px from 43.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getContext().getResources().getDisplayMetrics());
    }

    private float getStartY() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // 文字基线相对于中线的偏移
        float offsetY = (0 + Math.abs(metrics.bottom) + Math.abs(metrics.top)) / 2 - Math.abs(metrics.bottom);
        float startY = 0;
        switch (orientation) {
            case TOP:
                // TOP moves that midpoint down to the bottom edge.
                startY = offsetY + getHeight();
                break;
            case BOTTOM:
                startY = offsetY;
                break;
        }
        return startY;
    }
}
