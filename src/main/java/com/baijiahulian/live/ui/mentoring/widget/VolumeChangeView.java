/*
 * Draws a row of six rounded vertical bars as a volume meter, with as many bars filled green from
 * the left as the last level passed to notifyVolumeChange and the rest gray. onMeasure caches the
 * measured height so every bar spans the full view height, and setting a level triggers a redraw.
 */
package com.baijiahulian.live.ui.mentoring.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.utils.DisplayUtils;

/**
 * 麦腾坊音量展示
 */
public class VolumeChangeView extends View {

    //声音最大值
    private static final int MAX_VOLUME = 6;
    //当前声音数级
    private int currentVolume;
    //View高度
    private int viewHeight;
    //画笔和绘制区域
    private Paint paint;
    private RectF rectF;

    public VolumeChangeView(Context context) {
        super(context);
        init();
    }

    public VolumeChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    //初始化画笔，绘制区域等
    private void init(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        rectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each bar is 2dp wide and the x position advances by twice that, leaving a 2dp gap; at
        // level 4 green bars start at 0, 4, 8 and 12dp, gray ones at 16 and 20dp, ending at 22dp.
        int pillarWidth = DisplayUtils.dip2px(getContext(), 2.0F);
        int horizontalPos = 0;

        //先绘制当前音级，再用灰色绘制剩余音级
        for (int i = 0; i < currentVolume; i++) {
            paint.setColor(getResources().getColor(R.color.live_mentoring_valume_green));
            rectF.set(horizontalPos, 0, horizontalPos + pillarWidth, viewHeight);
            canvas.drawRoundRect(rectF, 3, 3, paint);
            horizontalPos = horizontalPos + pillarWidth * 2;
        }
        for (int i = 0; i < MAX_VOLUME - currentVolume; i ++) {
            paint.setColor(getResources().getColor(R.color.live_gray_250));
            rectF.set(horizontalPos, 0, horizontalPos + pillarWidth, viewHeight);
            canvas.drawRoundRect(rectF, 3, 3, paint);
            horizontalPos = horizontalPos + pillarWidth * 2;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached because onDraw uses it as the bottom edge of every bar.
        viewHeight = getMeasuredHeight();
    }

    //传入音级刷新view展示
    public void notifyVolumeChange(int volume){
        // Levels above MAX_VOLUME are clamped, so 9 draws six green bars and no gray ones.
        currentVolume = volume > MAX_VOLUME ? MAX_VOLUME : volume;
        invalidate();
    }

}
