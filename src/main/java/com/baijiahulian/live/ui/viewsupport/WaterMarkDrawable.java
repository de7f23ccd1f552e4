/*
 * Paints a tiled text watermark. The label lines are stamped in rows across a canvas rotated 30
 * degrees counter-clockwise about the center of the bounds. Rows alternate white and grey, and
 * every other row is offset by one text width. setAlpha and setColorFilter do nothing, so only the
 * fixed colors apply.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.List;

public class WaterMarkDrawable extends Drawable {
    private Paint paint = new Paint();
    private List<String> labels;
    private Context context;

    public WaterMarkDrawable(Context context, List<String> labels) {
        this.labels = labels;
        this.context = context;
    }

    @Override
    public void draw(Canvas canvas) {
        // Uses right and bottom as the size, which equals width and height when the bounds start
        // at the origin.
        int width = getBounds().right;
        int height = getBounds().bottom;
        canvas.drawColor(Color.parseColor("#00000000"));
        canvas.save();
        canvas.rotate(-30, width / 2, height / 2);
        paint.setAntiAlias(true);
        paint.setTextSize(sp2px(context, 18));
        // All spacing comes from the first label's width, so labels must hold at least one entry.
        float textWidth = paint.measureText(labels.get(0));
        int y = height / 15;
        int index = 0;
        while (y <= height) {
            // every other row is shifted by one text width and uses the alternate color
            float x = -width + index % 2 * textWidth;
            if (index % 2 == 0) {
                paint.setColor(Color.parseColor("#FFFFFF"));
            } else {
                paint.setColor(Color.parseColor("#888888"));
            }
            index++;

            while (x < width) {
                int height2 = 0;
                for (String str : labels) {
                    canvas.drawText(str, x, y + height2, paint);
                    height2 += 50;
                }
                // The horizontal step is 1.5 text widths, so 200 px labels repeat every 300 px
                // from -width up to width.
                x += textWidth * 2 - textWidth / 2;
            }
            // Rows step by height/15 + 50 px. With height 1500, rows fall at y 100, 250, … 1450,
            // which is ten rows, and each row's labels stack 50 px apart.
            y += height / 15 + 50;
        }
        canvas.restore();
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Rounds to the nearest pixel: 18 sp at scaledDensity 2 gives 36.5, which the cast turns
        // into 36.
        return (int) (spValue * fontScale + 0.5f);
    }
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
