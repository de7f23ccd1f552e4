// Stand-in for DanmakuFlameMaster (master.flame.danmaku), the barrage renderer, which the registry does not serve.
// A view that scrolls its items right to left on a timer of its own, each in a line of its own
// (at most the context's maximum lines), drawn by the context's cache stuffer.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    /** Time an item takes to cross the view at speed factor 1. */
    private static final long SCROLL_DURATION = 3800;

    private final List<BaseDanmaku> mItems = new ArrayList<>();
    private final List<Line> mLines = new ArrayList<>();
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback mCallback;
    private DanmakuContext mContext;
    private boolean mPrepared;
    private boolean mPaused = true;
    private long mTimerBase;
    private long mPausedAt;

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        mContext = context;
        IDanmakus danmakus = parser.getDanmakus();
        if (danmakus != null) {
            synchronized (mItems) {
                mItems.addAll(danmakus.items());
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                mPrepared = true;
                if (mCallback != null) {
                    mCallback.prepared();
                }
            }
        });
    }

    /**
     * Here it only switches the view between a hardware layer and none, unlike DanmakuFlameMaster,
     * where it turns on a cache of each item's drawn bitmap.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
        setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void start() {
        mTimerBase = SystemClock.uptimeMillis();
        mPaused = false;
        postInvalidateOnAnimation();
    }

    public void pause() {
        if (!mPaused) {
            mPausedAt = getCurrentTime();
            mPaused = true;
        }
    }

    public void resume() {
        if (mPaused) {
            mTimerBase = SystemClock.uptimeMillis() - mPausedAt;
            mPaused = false;
            postInvalidateOnAnimation();
        }
    }

    /**
     * Time on the view's timer, in ms; items are shown from their time on.
     */
    public long getCurrentTime() {
        return mPaused ? mPausedAt : SystemClock.uptimeMillis() - mTimerBase;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        synchronized (mItems) {
            mItems.add(danmaku);
        }
        postInvalidateOnAnimation();
    }

    /**
     * The argument is ignored, so items on screen and their lines are cleared either way, while
     * DanmakuFlameMaster keeps what is already shown when it is false.
     */
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        synchronized (mItems) {
            mItems.clear();
        }
        mLines.clear();
        postInvalidateOnAnimation();
    }

    public void release() {
        removeAllDanmakus(true);
        mPrepared = false;
        mPaused = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mContext == null || mPaused) {
            return;
        }
        long now = getCurrentTime();
        float duration = SCROLL_DURATION * mContext.scrollSpeedFactor;
        float stroke = mContext.danmakuStyle == IDisplayer.DANMAKU_STYLE_STROKEN ? mContext.danmakuStyleValue : 0f;
        synchronized (mItems) {
            Iterator<BaseDanmaku> iterator = mItems.iterator();
            while (iterator.hasNext()) {
                BaseDanmaku item = iterator.next();
                if (item.getTime() > now) {
                    continue;
                }
                mPaint.setTextSize(item.textSize * mContext.scaleTextSize);
                float width = mPaint.measureText(String.valueOf(item.text)) + 2 * item.padding;
                float height = mPaint.getFontSpacing() + 2 * item.padding;
                float left = getWidth() - (now - item.getTime()) / duration * (getWidth() + width);
                if (left + width < 0) {
                    iterator.remove();
                    continue;
                }
                int line = lineOf(item, height);
                if (line < 0) {
                    iterator.remove();
                    continue;
                }
                float top = line * (height + mContext.danmakuMargin);
                mPaint.setColor(item.textColor);
                if (mContext.cacheStuffer != null) {
                    mContext.cacheStuffer.drawDanmaku(item, canvas, left, top, mPaint, stroke);
                } else {
                    canvas.drawText(String.valueOf(item.text), left + item.padding,
                            top + item.padding - mPaint.ascent(), mPaint);
                }
            }
            if (!mItems.isEmpty()) {
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * The line an item keeps while it crosses: a new item takes the first line whose last item has
     * fully entered the view; -1 when all the allowed lines are busy.
     */
    private int lineOf(BaseDanmaku item, float height) {
        for (int i = 0; i < mLines.size(); i++) {
            if (mLines.get(i).items.contains(item)) {
                return i;
            }
        }
        Integer max = mContext.maximumLines.get(item.type);
        int limit = max != null ? max : Math.max(1, (int) (getHeight() / height));
        for (int i = 0; i < limit; i++) {
            if (i == mLines.size()) {
                mLines.add(new Line());
            }
            Line line = mLines.get(i);
            line.items.retainAll(mItems);
            if (line.items.isEmpty() || line.isFree(this)) {
                line.items.add(item);
                return i;
            }
        }
        return -1;
    }

    private static class Line {
        final List<BaseDanmaku> items = new ArrayList<>();

        boolean isFree(DanmakuView view) {
            BaseDanmaku last = items.get(items.size() - 1);
            float duration = SCROLL_DURATION * view.mContext.scrollSpeedFactor;
            view.mPaint.setTextSize(last.textSize * view.mContext.scaleTextSize);
            float width = view.mPaint.measureText(String.valueOf(last.text)) + 2 * last.padding;
            float lastRight = view.getWidth() - (view.getCurrentTime() - last.getTime()) / duration
                    * (view.getWidth() + width) + width;
            return lastRight < view.getWidth();
        }
    }
}
