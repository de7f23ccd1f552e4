/*
 * Shared constants for the playback module. They cover domains to preload, request paths,
 * per-environment host lists, error codes and SharedPreferences keys. The file also defines a
 * plain result holder for dot status, enums that pair each constant with a string code, and
 * source-only annotations that limit which int or String values may be passed. PBActionStatistics
 * compares a lesson's entity type against EntityType.PLAY_BACK.
 */
package com.zenberix.playback.util;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PBConstants {

    // 地址常量
    /**
     * 预加载域名
     */
    public static final String[] preLoadDomains = new String[]{
            "www.liveplatform.example",
            "test-api.liveplatform.example",
            "beta2-api.liveplatform.example",
            "dal.liveplatform.example",
            "dws.liveplatform.example"
    };


    public static final int ERROR_OF_PARAMS_LIST_SIZE_ZERO = 1001;

    public static final int CODE_OF_WRITE_STORAGE_PERMISSION = 2001;

    public static final String FETCH_DOT_INFO = "/dot/getDotInfo";

    // 提交老师打点数据
    public static final String SAVE_MARK_POINT = "/dot/setDotInfo";

    // 用户获取老师打点信息
    public static final String FETCH_TEA_DOT_INFO = "/openapi/dot/getDot";

    //测试、预发、线上环境
    public static String[] HOSTS_DOT = new String[]{"https://test-dot.liveplatform.example", "https://beta2-dot.liveplatform.example", "https://dot.liveplatform.example"};
    //测试、预发、线上环境
    public static String[] HOST_FEED = new String[]{"https://test-misc.liveplatform.example", "https://beta-misc.liveplatform.example", "https://misc.liveplatform.example"};

    /**
     * Each host list holds three entries, in the test, pre-release, production order noted beside
     * the others. These arrays are not final, and the elements of any array, final ones included,
     * can be reassigned.
     */
    public static String[] HOSTS = new String[]{"https://test-api.liveplatform.example","https://beta2-api.liveplatform.example", "https://api.liveplatform.example"};
    //测试、预发、线上环境
    public static String[] HOST_ILIVE = new String[]{"https://test-interactive.tutorsite.example", "https://beta2-interactive.tutorsite.example", "https://interactive.tutorsite.example"};

    /**
     * 格式异常
     */
    public static final int CODE_OF_ERROR_NO_PARAMS = -20200719;
    /**
     * 无网络状态
     */
    public static final int CODE_OF_ERROR_NET_WORK_NULL = -20200720;


    /**
     * Plain holder; the fields that start at -1 keep that value until they are assigned, and
     * scoreType starts at 1, the normal state.
     */
    public static class PointStatus {
        /**
         * 打点的结果
         */
        public String pointStatusText;
        /**
         * 打点的星级
         */
        public int starCount = -1;
        /**
         * 打点的状态
         */
        public int pointStatusValue = -1;
        /**
         * 分数
         */
        public int percentScore = -1;
        /**
         * 评分类型
         * 1为正常状态 - 2为补偿状态
         */
        public int scoreType = 1;
        /**
         * 最高星级
         */
        public int maxStarCount = -1;

    }

    /**
     * Codes do not follow declaration order. For example, PLAYBACK_BOTTOM has ordinal 0 but code
     * "1", so use getTypeCode rather than ordinal().
     */
    public enum PlayBackListType {
        PLAYBACK_BOTTOM("1"),
        PLAYBACK_TOP("0"),
        PLAYBACK_NO("2");

        private String mTypeCode;

        PlayBackListType(String typeCode) {
            mTypeCode = typeCode;
        }

        public String getTypeCode() {
            return mTypeCode;
        }
    }

    /**
     * Codes match the Session annotation: PRE and PLAYBACK_PRE are "1", MAIN is "0", and SUFFIX is
     * "2".
     */
    public enum PlayBackSession {
        PLAYBACK_PRE("1"),
        PLAYBACK_MAIN("0"),
        PLAYBACK_SUF("2");

        private String mTypeCode;

        PlayBackSession(String typeCode) {
            mTypeCode = typeCode;
        }

        public String getTypeCode() {
            return mTypeCode;
        }
    }

    /**
     * enum of sp key
     */
    public enum SPKey {
        /**
         * sp key : 护眼模式
         */
        IS_EYE_CARE("isEyeCare"),
        IS_FIRST_VIDEO_RUN("isVideoFirstRun"),
        IS_FIRST_PLAY_BACK_RUN("isPlayBackFirstRun"),
        IS_DND_MODE("isDNDMode");

        /**
         * String returned by getSpKey; for example, IS_DND_MODE yields "isDNDMode".
         */
        private String key;

        public String getSpKey() {
            return key;
        }

        /**
         * constructor
         *
         * @param key sp key value
         */
        SPKey(String key) {
            this.key = key;
        }
    }

    public static final String FEEDBACK_URL = "/feedback/submit";

    public  static final String FETCH_RED_ENVELOPE_STATUS = "/live/api/live/dot/v2/getRedEnvelopeStatus";

    /**
     * SOURCE retention keeps the annotation out of the class files, so it only guides static
     * checks of int arguments against 0, 1 and 2.
     */
    @IntDef(flag = true, value = {
            DotType.customDot,
            DotType.importantDot,
            DotType.unUnderstandDot,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DotType {
        int customDot = 0;
        int importantDot = 1;
        int unUnderstandDot = 2;
    }

    @StringDef(value = {
            Session.PRE,
            Session.MAIN,
            Session.SUFFIX,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Session {
        String PRE = "1";
        String MAIN = "0";
        String SUFFIX = "2";
    }

    /**
     * Callers in PBActionStatistics treat every value other than PLAY_BACK, VIDEO and
     * PURE_PLAY_BACK alike, as report type "3".
     */
    @StringDef(value = {
            EntityType.PLAY_BACK,
            EntityType.VIDEO,
            EntityType.PURE_PLAY_BACK,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface EntityType {
        String PLAY_BACK = "1";
        String VIDEO = "2";
        String PURE_PLAY_BACK = "3";
    }

}
