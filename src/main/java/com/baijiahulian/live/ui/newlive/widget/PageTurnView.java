/*
 * Draws one number string as half of a flip-clock card, plus a thin divider line in the countdown
 * background colour. With BOTTOM orientation the text's vertical centre sits on the view's top
 * edge, so only the lower half of the glyph is visible; with TOP it sits on the bottom edge, so
 * only the upper half shows. The setters only store values and do not call invalidate, so the
 * caller must redraw. Text size and colour come from the fields on every draw.
 */
package com.baijiahulian.live.ui.newlive.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.baijiahulian.live.ui.R;

/**
 * 单个数字承放View
 */
public class PageTurnView extends View {
    /**
     * TOP shows the upper half of the glyph, BOTTOM the lower half; any other value takes the TOP
     * drawing branch but gets a baseline of 0 from getStartY.
     */
    public static final int TOP = 3;
    public static final int BOTTOM = 4;

    /**
     * One shared paint whose colour is switched twice on every draw, first for the line and then
     * for the text.
     */
    private Paint textPaint;
    /**
     * 字体大小
     */
    private int textSize;
    private String text;
    private int orientation = TOP;
    private int textColor;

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
        // The divider is drawn half a pixel thick along the edge where this half meets the other
        // half: the top edge for BOTTOM.
        if (orientation == BOTTOM) {
            textPaint.setColor(getResources().getColor(R.color.time_count_down_bg));
            canvas.drawLine(0, 0, getMeasuredWidth(), (float) 0.5, textPaint);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            canvas.drawText(text, getWidth() / 2, getStartY(), textPaint);
        } else {
            textPaint.setColor(getResources().getColor(R.color.time_count_down_bg));
            // The else branch covers every orientation other than BOTTOM and puts the divider on
            // the bottom edge.
            canvas.drawLine(0, getMeasuredHeight() - (float) 0.5, getMeasuredWidth(), getMeasuredHeight(), textPaint);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            canvas.drawText(text, getWidth() / 2, getStartY(), textPaint);
        }
    }

    /**
     * The colour and size set here are replaced in onDraw by textColor and textSize, so they only
     * matter for direct use of the paint.
     */
    private void init() {
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.live_black));
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(sp2px(29));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Converts sp to pixels right away. For example, 29 sp with a scaled density of 2.0 gives 58
     * px, truncated by the int cast.
     */
    public void setTextSize(int textSize) {
        this.textSize = sp2px(textSize);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    private int sp2px(int spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Example: with font top -30 and bottom 8, the total is 38 and offY is 19 - 8 = 11. With
     * BOTTOM, baseline 11 spans -19..19 and is centred on y 0. With TOP and height 50, baseline 61
     * is centred on y 50.
     */
    private float getStartY() {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontTotalHeight = Math.abs(fontMetrics.bottom) + Math.abs(fontMetrics.top);
        float offY = fontTotalHeight / 2 - Math.abs(fontMetrics.bottom);
        float newY;
        switch (orientation) {
            case BOTTOM:
                newY = offY;
                break;
            case TOP:
                newY = offY + getHeight();
                break;
            default:
                newY = 0;
                break;
        }
        return newY;
    }

    private boolean isNeedAdjust(String text) {
        switch (text) {
            case "2":
            case "4":
            case "7":
                return true;
        }
        return false;
    }
}
