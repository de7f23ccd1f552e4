/*
 * Keeps process-wide millisecond timestamps in one lazily created singleton, keyed by the
 * constants below or by any caller key. Plain saves go into one map and are read back either as
 * the raw time or as the time elapsed since it. Tagged saves go into a second map, where each key
 * holds a single tag and time, so a read succeeds only when the caller presents that same tag.
 * Every read returns -1 when nothing matches, and clear empties both maps.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

//管理时间戳工具类
public class TimeStampManager {

    public static final String TIME_KEY_SIGNIN_CLICK = "signIn_click_time";//用户点击签到的时间
    public static final String TIME_KEY_SIGNIN_LOADING = "signIn_loading_time";//签到弹窗显示时间
    public static final String TIME_KEY_RED_PACKET = "red_packet_time";//抢红包弹窗显示时间
    public static final String TIME_KEY_SELECT_CARD_LOADING = "select_card_loading_time";//抽卡弹窗显示时间
    public static final String TIME_KEY_VOICE_EVALUATION = "voice_evaluation_time";//语音测评按钮显示时间
    public static final String TIME_KEY_QUIZ_LOADING = "quiz_loading_time";//测验片loading加载完成时间
    public static final String TIME_KEY_SURVEY_LOADING = "survey_loading_time";//调查问卷加载完成显示的时间
    public static final String TIME_KEY_QUIZ_LOADING_LOCAL = "quiz_loading_local_time";//测验片loading加载完成时间
    public static final String TIME_KEY_SURVEY_LOADING_LOCAL = "survey_loading_local_time";//调查问卷加载完成显示的时间
    public static final String TIME_KEY_PLAYBACK_ENTER = "playback_enter_time";//回放进入页面的时间
    public static final String TIME_KEY_LIVE_ENTER = "live_enter_time";//直播进入页面的时间
    public static final String TIME_KEY_RECOMMEND_LOADING= "select_recommend_time";//推荐vip弹窗显示时间

    /**
     * Maps each key to its last saved time; saving the same key again replaces the earlier value.
     */
    private final Map<String, Long> mTimeMillis;
    /**
     * Holds one tagged record per key; saving again under a different tag replaces the tag, so
     * only the latest tag can read the time back.
     */
    private final Map<String, TargetTimeStamp> mTagTimeMillis;

    /**
     * Holder idiom: the instance is built when getInstance first touches Holder, and class
     * initialization guarantees that creation happens once.
     */
    private static class Holder {
        private static final TimeStampManager INSTANCE = new TimeStampManager();
    }

    public static TimeStampManager getInstance() {
        return Holder.INSTANCE;
    }

    private TimeStampManager() {
        mTimeMillis = new HashMap<>();
        mTagTimeMillis = new HashMap<>();
    }

    public void saveTime(String timeKey) {
        saveTime(timeKey, System.currentTimeMillis());
    }

    public void saveTime(String timeKey, long currentTimeMillis) {
        mTimeMillis.put(timeKey, currentTimeMillis);
    }

    /**
     * Returns -1 for an unknown key instead of unboxing a missing value, which would throw.
     */
    public long getTimeMillis(String timeKey) {
        if (mTimeMillis.containsKey(timeKey)) {
            return mTimeMillis.get(timeKey);
        }
        return -1L;
    }

    public long getTimeMillisOffset(String timeKey) {
        return getTimeMillisOffset(timeKey, System.currentTimeMillis());
    }

    /**
     * Example: a time saved at 1000 and a call with 1500 give 500; an unknown key gives -1.
     */
    public long getTimeMillisOffset(String timeKey, long currentTimeMillis) {
        if (mTimeMillis.containsKey(timeKey)) {
            return currentTimeMillis - mTimeMillis.get(timeKey);
        }
        return -1L;
    }

    public void saveTimeByTag(String timeKey, String tag) {
        saveTimeByTag(timeKey, tag, System.currentTimeMillis());
    }

    public void saveTimeByTag(String timeKey, String tag, long currentTimeMillis) {
        // Reuses any existing record for the key and overwrites both of its fields, so each key
        // has at most one tag.
        TargetTimeStamp timeStamp = mTagTimeMillis.get(timeKey);
        if (timeStamp == null) {
            timeStamp = new TargetTimeStamp(tag);
        }
        timeStamp.setTag(tag);
        timeStamp.setTime(currentTimeMillis);
        mTagTimeMillis.put(timeKey, timeStamp);
    }

    public long getTimeMillisByTag(String timeKey, String tag) {
        // An empty or null tag never matches, even if a record was stored under such a tag.
        if (!TextUtils.isEmpty(tag) && mTagTimeMillis.containsKey(timeKey)) {
            TargetTimeStamp timeStamp = mTagTimeMillis.get(timeKey);
            if (timeStamp != null && tag.equals(timeStamp.getTag())) {
                return timeStamp.getTime();
            }
        }
        return -1L;
    }

    public long getTimeMillisOffsetByTag(String timeKey, String tag) {
        return getTimeMillisOffsetByTag(timeKey, tag, System.currentTimeMillis());
    }

    /**
     * Elapsed time since the tagged save. Returns -1 if the key is absent or the tag does not
     * match the stored tag.
     */
    public long getTimeMillisOffsetByTag(String timeKey, String tag, long currentTimeMillis) {
        // Example: after saveTimeByTag(k, "a", 1000), a call with tag "a" and 1500 returns 500,
        // while tag "b" returns -1.
        long time = getTimeMillisByTag(timeKey, tag);
        if (time != -1L) {
            return currentTimeMillis - time;
        }
        return -1L;
    }

    /**
     * Drops both plain and tagged entries, so every later read returns -1 until the key is saved
     * again.
     */
    public void clear() {
        mTimeMillis.clear();
        mTagTimeMillis.clear();
    }
}
