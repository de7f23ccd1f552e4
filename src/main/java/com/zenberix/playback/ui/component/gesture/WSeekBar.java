/*
 * Draws a horizontal row of 12 small segment views used as a discrete level indicator, which every
 * constructor builds through initView. setProgress lights the first progress segments and dims the
 * rest.
 */
package com.zenberix.playback.ui.component.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zenberix.playback.ui.R;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;

/**
 * 自定义seekBar
 */

public class WSeekBar extends LinearLayout {

  private Context context;

  public WSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    initView();
  }

  public WSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initView();
  }

  public WSeekBar(Context context) {
    super(context);
    this.context = context;
    initView();
  }

  private void initView() {
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    for (int i = 0; i < 12; i++) {
      View view = new View(context);
      view.setBackgroundResource(R.drawable.wzzb_gesture_seekbar_shap_item_grye_bg);
      addView(view, i);
      // Each segment is 6×3 dp with a 1 dp gap, and no gap after the last, so the row is 12×6 + 11
      // = 83 dp wide.
      LayoutParams params = new LayoutParams(DisplayUtils.dip2px(context, 6), DisplayUtils.dip2px(context, 3));
      params.rightMargin = DisplayUtils.dip2px(context, 1);
      if (i == 11) {
        params.rightMargin = DisplayUtils.dip2px(context, 0);
      }
      view.setLayoutParams(params);
    }
  }

  /**
   * Assumes exactly the 12 children from initView. Example: progress 5 lights segments 0–4; 0 or
   * less lights none and 12 or more lights all. Segments keep the initial grey drawable until the
   * first call.
   */
  public void setProgress(int progress) {
    for (int i = 0; i < 12; i++) {
      if (i < progress) {
        getChildAt(i).setBackgroundResource(R.drawable.wzzb_gesture_shape_item_white_bg);
      } else {
        getChildAt(i).setBackgroundResource(R.drawable.wzzb_gesture_shap_item_grye_black_bg);
      }
    }
  }
}
