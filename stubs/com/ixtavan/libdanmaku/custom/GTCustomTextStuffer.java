// Stand-in for libdanmaku (com.ixtavan.libdanmaku), the barrage library over DanmakuFlameMaster, not in the sources:
// its text stuffer, drawing an item's outlined text and the rounded background its CustomStufferModel asks for.
package com.ixtavan.libdanmaku.custom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.ixtavan.libdanmaku.custom.model.CustomStufferModel;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

/**
 * Draws a barrage item's text with its outline, and the rounded background that the item's
 * CustomStufferModel (tag 257) asks for.
 */
public class GTCustomTextStuffer extends BaseCacheStuffer {
    public static final int TAG_CUSTOM_STYLE = 257;

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBgRect = new RectF();

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint, float strokeWidth) {
        String text = String.valueOf(danmaku.text);
        float width = paint.measureText(text) + 2 * danmaku.padding;
        float height = paint.getFontSpacing() + 2 * danmaku.padding;
        Object tag = danmaku.getTag(TAG_CUSTOM_STYLE);
        if (tag instanceof CustomStufferModel && ((CustomStufferModel) tag).getBgStyle() != null) {
            CustomStufferModel.BgStyle bgStyle = ((CustomStufferModel) tag).getBgStyle();
            mBgPaint.setColor(bgStyle.getBgColor());
            mBgRect.set(left, top + bgStyle.getMarginVertical(), left + width,
                    top + height - bgStyle.getMarginVertical());
            float radius = mBgRect.height() / 2;
            canvas.drawRoundRect(mBgRect, radius, radius, mBgPaint);
        }
        float x = left + danmaku.padding;
        float y = top + danmaku.padding - paint.ascent();
        int color = paint.getColor();
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(danmaku.textShadowColor);
            canvas.drawText(text, x, y, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawText(text, x, y, paint);
    }
}
