// Stand-in for DanmakuFlameMaster (master.flame.danmaku), the barrage renderer, which the registry does not serve.
// The settings of a DanmakuView and the factory of its items.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuContext {
    public final CachingPolicy cachingPolicy = new CachingPolicy();
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    public int frameUpdateRate = 16;
    public int danmakuStyle;
    public float danmakuStyleValue;
    public boolean duplicateMergingEnabled;
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    public BaseCacheStuffer cacheStuffer;
    public BaseCacheStuffer.Proxy cacheStufferProxy;
    public Map<Integer, Integer> maximumLines = new HashMap<>();
    public Map<Integer, Boolean> preventOverlapping = new HashMap<>();
    public int danmakuMargin;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setFrameUpdateRate(int rate) {
        frameUpdateRate = rate;
        return this;
    }

    /**
     * Each setter here only stores its values and returns this; the library's setters also tell
     * the views bound to the context that the setting changed.
     */
    public DanmakuContext setDanmakuStyle(int style, float value) {
        danmakuStyle = style;
        danmakuStyleValue = value;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMergingEnabled = enabled;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        cacheStuffer = stuffer;
        cacheStufferProxy = proxy;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> lines) {
        maximumLines = lines;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> overlapping) {
        preventOverlapping = overlapping;
        return this;
    }

    public DanmakuContext setDanmakuMargin(int margin) {
        danmakuMargin = margin;
        return this;
    }

    public static class CachingPolicy {
        public boolean mCacheDrawEnabled;
        public boolean mAllowDelayInCacheModel;
    }

    public static class DanmakuFactory {
        /**
         * Gives an item of any type with only its type set; the library's factory returns null for
         * a type it does not know.
         */
        public BaseDanmaku createDanmaku(int type) {
            return new BaseDanmaku(type);
        }
    }
}
