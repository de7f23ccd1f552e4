/*
 * Draws a level indicator as a horizontal row of twelve small bars. initView builds the row once,
 * and setProgress recolors it so the leading bars are white and the rest grey.
 */
package com.dralania.liveback.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dralania.liveback.ui.R;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;

/**
 * 用自定义view来实现音量调节
 *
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

    // 初始化12个条目的宽和高
    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Each bar is 6 by 3 dp with a 1 dp gap after it; the last one gets no gap, so the row has
        // no trailing space.
        for (int i = 0; i < 12; i++) {
            View view = new View(context);
            // 设置灰色背景
            view.setBackgroundResource(R.drawable.liveback_shap_item_volume_grye_bg);
            // 添加到布局中
            addView(view, i);
            // 设置条目的宽和高
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(context,6), DisplayUtils.dip2px(context,3));
            // 自定义如果不是最后一个条目则，右外边距为1，否则是0
            params.rightMargin = DisplayUtils.dip2px(context,1);
            if (i == 11) {
                params.rightMargin = DisplayUtils.dip2px(context,0);
            }
            view.setLayoutParams(params);
        }
    }

    // 控制条目变化
    public void setProgress(int progress) {

        // Bar i turns white when i < progress, so progress 5 whitens bars 0 to 4. Progress 0 or
        // less leaves all bars grey, and 12 or more whitens all twelve.
        for (int i = 0; i < 12; i++) {

            if (i < progress) {
                // 改变赋值
                getChildAt(i).setBackgroundResource(R.drawable.liveback_shape_item_volume_white_bg);
            } else {
                getChildAt(i).setBackgroundResource(R.drawable.liveback_shap_item_volume_grye_bg);
            }

        }
    }
}
