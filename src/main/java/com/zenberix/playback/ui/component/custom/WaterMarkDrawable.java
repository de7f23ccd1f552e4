/*
 * Tiles its labels diagonally across its bounds as a repeating watermark. draw rotates the canvas
 * by -30 degrees around the centre and walks rows downward. Colours alternate white and grey from
 * row to row, and every other row starts one text width further right. Each tile stacks all labels
 * 50 px apart.
 */
package com.zenberix.playback.ui.component.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.util.List;

public class WaterMarkDrawable extends Drawable {
  private Paint paint   = new Paint();
  private List<String> labels;
  private Context context;

  public WaterMarkDrawable(Context context,List<String> labels){
    this.labels = labels;
    this.context = context;
  }
  @Override
  public void draw(@NonNull Canvas canvas) {
    // right and bottom are used as the width and height, which match the size only when the bounds
    // start at 0,0.
    int width = getBounds().right;
    int height = getBounds().bottom;
    int textHeight = 50;
    canvas.drawColor(Color.parseColor("#00000000"));
    canvas.save();
    canvas.rotate(-30,width/2,height/2);  // 设置倾斜画 将画布旋转
    paint.setAntiAlias(true);
    paint.setTextSize(sp2px(context, 18f));
    // Only the first label's width sets the spacing, so labels must hold at least one entry.
    float textOriginWidth = paint.measureText(labels.get(0));
    float textWidth = textOriginWidth;

    int orientation = 0;
    int index = 0;
    // Rows step by height/15 + 50; for height 900 they fall at 60, 170, … 830, giving 8 rows.
    for (int positionY = height / 15; positionY <= height; positionY += height / 15 + textHeight) {

      float fromX = -width + (orientation++ % 2) * textWidth;
      if(index % 2 == 0) {
        this.paint.setColor(Color.parseColor("#FFFFFF"));
      } else {
        this.paint.setColor(Color.parseColor("#888888"));
      }
      index++;
      // Starting at -width lets the rotated rows still reach the corners; tiles repeat every 1.5
      // text widths.
      for (float positionX = fromX; positionX < width; positionX = positionX + (2 * textWidth - (textWidth / 2))) {
        for (int i = 0; i < labels.size(); i++) {
          canvas.drawText(labels.get(i), positionX, positionY + i * textHeight, this.paint);
        }
      }
    }
    canvas.restore();


  }

  /**
   * Example: 18 sp at scaledDensity 3.0 gives 54 + 0.5, truncated to 54 px.
   */
  public static int sp2px(Context context, float spVal)
  {
    return (int) (spVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5F);
  }
  @Override
  public void setAlpha(int alpha) {

  }

  @Override
  public void setColorFilter( ColorFilter colorFilter) {

  }

  @Override
  public int getOpacity() {
    return 0;
  }
}
