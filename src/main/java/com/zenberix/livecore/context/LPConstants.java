/*
 * Groups the SDK's constant values. These are per-environment host tables, endpoint path fragments
 * with URL builders, and the enums and int codes shared across the live room. The URL builders
 * choose a host from LiveSDK.getDeployType(), so they return production hosts unless Test or Beta
 * was set first. setBaseUrl changes shared static state: the last HOSTS_WEB slot and the
 * animated-PPT page URL. Most enums wrap an int exposed through getType. Several have a from(int)
 * that maps unknown codes to a fixed constant instead of failing. Gson SerializedName annotations
 * make some of them read and write as numeric strings.
 */
package com.zenberix.livecore.context;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.LiveSDK;

import java.io.Serializable;

/**
 * 常量值
 */
public class LPConstants {

    /**
     * Entries follow the test, beta, production order of LPDeployType's values 0, 1, 2, and each
     * ends with a slash; setBaseUrl overwrites only index 2.
     */
    public static String HOSTS_WEB[] = {
            "https://test-api.liveclass.example/",
            "https://beta2-api.liveclass.example/",
            "https://api.liveclass.example/"
    };

    /**
     * Same three-slot order as HOSTS_WEB; setBaseUrl leaves this table untouched.
     */
    public static String QUICK_HOST_WEB[] = {
            "https://test-fast-api.liveclass.example/",
            "https://beta-fast-api.liveclass.example/",
            "https://fast-api.liveclass.example/"
    };

    /**
     * Same three-slot order; not changed by setBaseUrl.
     */
    public static String QUICK_DNS_HOST_WEB[] = {
            "https://test-fast-api-dcdn.liveclass.example/",
            "https://beta-fast-api-dcdn.liveclass.example/",
            "https://fast-api-dcdn.liveclass.example/"
    };

    /**
     * Same three-slot order; not changed by setBaseUrl.
     */
    public static String ILIVE_HOST_WEB[] = {
            "https://test-interactive.classroom.example/",
            "https://beta2-interactive.classroom.example/",
            "https://interactive.classroom.example/"
    };

    /**
     * Starts with a slash because it is appended to getDotBaseUrl, whose hosts have no trailing
     * slash; it uses the dot host, not HOSTS_WEB.
     */
    private static final String GET_GROUP_MAP = "/web/room/getGroupIdMap";

    public static String PICTURE_RETURN[] = {
            "https://pictures-test.storage.example/",
            "https://pictures-beta.storage.example/",
            "https://pictures.storage.example/"
    };

    private static final String SET_LIVE_DOT_INFO = "/dot/setLiveDotInfo";

    private static final String FEEDBACK_URL = "/feedback/submit";

    /**
     * Test and Beta get their own hosts; the default branch covers Product, which is also what an
     * unset deploy type reads as.
     */
    public static String getDotBaseUrl() {
        switch (LiveSDK.getDeployType()) {
            case Test:
                return "https://test-dot.liveclass.example";
            case Beta:
                return "https://beta2-dot.liveclass.example";
            default:
                return "https://dot.liveclass.example";
        }
    }

    /**
     * Same deploy-type mapping as getDotBaseUrl, but it picks from a separate host family used
     * only for feedback.
     */
    private static String getFeedbackBaseUrl() {
        switch (LiveSDK.getDeployType()) {
            case Test:
                return "https://test-misc.liveclass.example";
            case Beta:
                return "https://beta-misc.liveclass.example";
            default:
                return "https://misc.liveclass.example";
        }
    }

    /**
     * A compile-time constant, so BASE_ANIM_PPT_URL can use it in its initializer whatever the
     * declaration order. It ends with an empty class_id= parameter, so a value has to be appended.
     */
    private static final String BASE_ANIM_PPT_URL_SUFFIX = "/js-sdk/0.0.1/whiteboard/webview.html?class_id=";

    /**
     * setBaseUrl never uses this suffix, so BASE_BAIJIAYUN_ANIM_PPT_URL keeps its fixed host
     * whatever base is set.
     */
    private static final String BASE_BAIJIAYUN_ANIM_PPT_URL_SUFFIX = "/js-sdk/latest/whiteboard/webview.html?class_id=";

    /**
     * Example: with deploy type Beta this returns the beta dot host followed by
     * /dot/setLiveDotInfo.
     */
    public static String getSetLiveDotInfoUrl() {
        return getDotBaseUrl() + SET_LIVE_DOT_INFO;
    }

    public static String getFeedbackSubmitUrl() {
        return getFeedbackBaseUrl() + FEEDBACK_URL;
    }

    /**
     * Shares the dot host with getSetLiveDotInfoUrl; only the path differs.
     */
    public static String getGroupMapUrl() {
        return getDotBaseUrl() + GET_GROUP_MAP;
    }

    /**
     * 设置基础服务地址
     *
     * @param host 服务地址
     */
    public static void setBaseUrl(final String host,final String animPptUrl) {
        // Only index 2 is replaced. Example: host "h" makes HOSTS_WEB[2] equal "h/appapi/".
        // Nothing trims host, so a trailing slash on it carries into the result.
        HOSTS_WEB[2] = host + "/appapi/";
        // A null or empty animPptUrl falls back to host. So host "h" with no animPptUrl gives "h"
        // followed by the versioned whiteboard suffix.
        if (!TextUtils.isEmpty(animPptUrl)) {
            BASE_ANIM_PPT_URL = animPptUrl + BASE_ANIM_PPT_URL_SUFFIX;
        } else {
            BASE_ANIM_PPT_URL = host + BASE_ANIM_PPT_URL_SUFFIX;
        }
    }

    /**
     * Reassigned by setBaseUrl; this initial value applies only until setBaseUrl is first called.
     */
    public static String BASE_ANIM_PPT_URL = "https://live-cdn.liveclass.example" + BASE_ANIM_PPT_URL_SUFFIX;

    public static String BASE_BAIJIAYUN_ANIM_PPT_URL = "https://live-cdn.partnerlive.example" + BASE_BAIJIAYUN_ANIM_PPT_URL_SUFFIX;

    public static final String HELP_PHONE_NUMBER = "0000–000–000";

    /**
     * Codes 0 to 8 follow declaration order, so getType equals ordinal() for every constant.
     */
    public enum LPNotificationType {
        UPLOAD_IMAGE(0),
        REQUEST_SPEAK(1),
        TEACHER_INOROUR(2),
        CLASS_INOROUR(3),
        FORBID_ALL(4),
        TEACHER_NO_EXIST(5),
        TEACHER_NO_EXIST_SPEAK(6),
        TEACHER_OPENORCLOSE_VIDEO(7),
        TEACHER_OPENORCLOSE_AUDIO(8);

        private int type;

        LPNotificationType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Values 0 and 1; LiveSDK.getDeploySource falls back to WENZAIZHIBO when nothing was set.
     */
    public enum LPDeploySource {
        WENZAIZHIBO(0),
        BAIJIAYUN(1);

        private int type;

        LPDeploySource(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Values 0 to 2 follow declaration order, with Null as its own constant rather than a null
     * reference.
     */
    public enum NewLogoType {
        Left(0),
        RightTop(1),
        Null(2);

        private int type;

        NewLogoType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Relative paths without a leading slash, unlike the dot and feedback paths; the HOSTS_WEB
     * entries they can follow end with a slash.
     */
    public static final String GET_WHISPER_TEACHER_LIST = "web/chat/getUserList";

    public static final String GET_WHISPER_MESSAGE_LIST = "web/chat/getRecord";

    public static final String UPDATE_WHISPER_UNREAD_STATUS = "web/chat/updateRecordStatus";

    /**
     * Plain int codes rather than an enum; 0 marks a text click and 1 a big-image click.
     */
    public static int EMOTICON_CLICK_TEXT = 0;

    public static int EMOTICON_CLICK_BIGIMAGE = 1;


    /**
     * Start is 0 and Finish is 1, in declaration order.
     */
    public enum LPNotificationStatusType {
        Start(0),
        Finish(1);

        private int type;

        LPNotificationStatusType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * LiveSDK.enterRoom reads this through getTemplateType, and only TEAMWORK changes its
     * validation there.
     */
    public enum ClassTemplateType {
        STANDARD(0),
        MENTORING(1),
        STUDY(2),
        TEAMWORK(3),
        DEEPLINK(4),
        FLOW(5);

        private int type;

        ClassTemplateType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Values 0 to 3 follow declaration order.
     */
    public enum FirstFrameType {
        Left(0), RightTop(1), Full(2), Null(3);

        private int type;

        FirstFrameType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPLinkType {
        TCP(0), UDP(1);

        private int type;

        LPLinkType(int type) {
            this.type = type;
        }

        /**
         * Any code other than 1, negatives included, maps to TCP.
         */
        public static LPLinkType from(int type) {
            switch (type) {
                case 0:
                    return TCP;
                case 1:
                    return UDP;
                default:
                    return TCP;
            }
        }

        public int getType() {
            return type;
        }
    }

    public enum LPNetworkDetectType {
        /**
         * No carries -1 and is also what from returns for any unknown code, so from(7) yields No.
         */
        No(-1), RS(0), FastApi(1), FastApiDcdn(2);

        private int type;

        LPNetworkDetectType(int type) {
            this.type = type;
        }

        public static LPNetworkDetectType from(int type) {
            switch (type) {
                case 0:
                    return RS;
                case 1:
                    return FastApi;
                case 2:
                    return FastApiDcdn;
                default:
                    return No;
            }
        }

        public int getType() {
            return type;
        }
    }

    public enum LPSession {
        /**
         * Codes are strings and not in declaration order: SESSION_MAIN is "0" although it is
         * declared last.
         */
        SESSION_PRE("1"), SESSION_SUF("2"), SESSION_MAIN("0");

        String session;

        LPSession(String type) {
            this.session = type;
        }

        public String getSession() {
            return session;
        }
    }

    /**
     * Implements Serializable so a constant can be carried where a Serializable value is needed;
     * enum constants serialize by name.
     */
    public enum InputType implements Serializable {
        FeedBack_Phone(0), FeedBack_More(1);

        int state;

        InputType(int type) {
            this.state = type;
        }

        public int getType() {
            return state;
        }
    }

    /**
     * No numeric codes; only the constant name identifies each value.
     */
    public enum PartnerType {
        GT, HK
    }

    public enum WaitType {
        TimeCountDown,
        Wait_Teacher_Come,
        Live_Over,
        Teacher_AV_NO,
        Wait_Teacher_Attend_Class,
        Teacher_Not_In_Class,
        Teacher_OpenVideo,
        Wait_Teacher_Open_AV,
        Wait_Teacher_Open_Video,
        Wait_Teacher_Start_Class,
        Teacher_Close_Audio,
        Teacher_Close_Video,
        Teacher_Leave_Class,
        Teacher_Enter_Class,
        Connect_Video,
        Teacher_Open_AV,
        Teacher_Close_Av,
        Switch_Class,
        Enter_class,
        Refresh_Class
    }


    public enum RoomConnectState {
        CONNECT_FAILURE, CONNECT_SUCCESS, CONNECTING
    }

    /**
     * getLPVideoCodec gives 0 for H.264 and 1 for H.265.
     */
    public enum LPVideoCodec {
        VIDEO_CODECH264(0), VIDEO_CODECH265(1);

        private int videoCodec;

        LPVideoCodec(int videoCodec) {
            this.videoCodec = videoCodec;
        }

        public int getLPVideoCodec() {
            return videoCodec;
        }
    }

    public enum LPSpeakState {
        /**
         * SerializedName makes Gson read and write Free as "0" and Limit as "1".
         */
        @SerializedName(value = "0")
        Free(0),
        @SerializedName(value = "1")
        Limit(1);

        private int type;

        LPSpeakState(int type) {
            this.type = type;
        }

        /**
         * Any unknown code maps to Limit, so an unexpected value reads as limited rather than
         * free.
         */
        public static LPSpeakState from(int type) {
            switch (type) {
                case 0:
                    return Free;
                case 1:
                    return Limit;
                default:
                    return Limit;
            }
        }

        public int getType() {
            return type;
        }
    }

    /**
     * SmallGroup and StudyRoom share code 3, and from(3) returns SmallGroup, so from never yields
     * StudyRoom; unknown codes map to Multi.
     */
    public enum LPRoomType {
        Signal(1), Multi(2), SmallGroup(3), StudyRoom(3);

        private int type;

        LPRoomType(int type) {
            this.type = type;
        }

        public static LPRoomType from(int type) {
            switch (type) {
                case 1:
                    return Signal;
                case 2:
                    return Multi;
                case 3:
                    return SmallGroup;
                default:
                    return Multi;
            }
        }

        public int getType() {
            return type;
        }
    }

    public enum LPUserState {

        @SerializedName(value = "0")
        Online(0),
        @SerializedName(value = "1")
        Invisible(1);

        private int type;

        LPUserState(int type) {
            this.type = type;
        }

        /**
         * Any unknown code maps to Online.
         */
        public static LPUserState from(int type) {
            switch (type) {
                case 0:
                    return Online;
                case 1:
                    return Invisible;
                default:
                    return Online;
            }
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Gson reads and writes these constants as "0" to "3" through SerializedName.
     */
    public enum LPUserType {
        @Expose(deserialize = true, serialize = true)
        @SerializedName(value = "0")
        Student(0),
        @Expose(deserialize = true, serialize = true)
        @SerializedName(value = "1")
        Teacher(1),
        @Expose(deserialize = true, serialize = true)
        @SerializedName(value = "2")
        Assistant(2),
        @Expose(deserialize = true, serialize = true)
        @SerializedName(value = "3")
        Visitor(3);

        private int type;

        LPUserType(int type) {
            this.type = type;
        }

        /**
         * Unknown codes, for example 9, map to Student.
         */
        public static LPUserType from(int type) {
            switch (type) {
                case 0:
                    return Student;
                case 1:
                    return Teacher;
                case 2:
                    return Assistant;
                case 3:
                    return Visitor;
                default:
                    return Student;
            }
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Gson maps the constants to "0" to "5"; from maps any unknown code to PC_HTML.
     */
    public enum LPEndType {
        @SerializedName(value = "0")
        PC_HTML(0),
        @SerializedName(value = "1")
        PC_Client(1),
        @SerializedName(value = "2")
        PC_H5(2),
        @SerializedName(value = "3")
        iOS(3),
        @SerializedName(value = "4")
        Android(4),
        @SerializedName(value = "5")
        PC_MAC_Client(5);

        private int type;

        LPEndType(int type) {
            this.type = type;
        }

        public static LPEndType from(int type) {
            switch (type) {
                case 0:
                    return PC_HTML;
                case 1:
                    return PC_Client;
                case 2:
                    return PC_H5;
                case 3:
                    return iOS;
                case 4:
                    return Android;
                case 5:
                    return PC_MAC_Client;
                default:
                    return PC_HTML;
            }
        }

        public int getType() {
            return type;
        }

    }

    /**
     * Fields in an annotation type are implicitly public static final, so these act as plain int
     * constants 0 to 2.
     */
    public @interface DotType {
        int customDot = 0;
        int importantDot = 1;
        int unUnderstandDot = 2;
    }

    /**
     * Video is 0 and Audio is 1; there is no from(int) to convert back.
     */
    public enum LPMediaType {
        Video(0), Audio(1);
        private int type;

        LPMediaType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPResolutionType {
        LOW(0), HIGH(1);
        private int type;

        LPResolutionType(int type) {
            this.type = type;
        }

        /**
         * Any unknown code maps to LOW.
         */
        public static LPResolutionType from(int type) {
            switch (type) {
                case 0:
                    return LOW;
                case 1:
                    return HIGH;
                default:
                    return LOW;
            }
        }
    }

    public enum MessageType {
        Text, Image, Emoji, EmojiWithName, Notification, DenyMessage, RoomTipMessage
    }

    /**
     * Values 0 to 2 follow declaration order.
     */
    public enum MicrollType {
        Nothing(0), Voice(1), Video(2);

        int state;

        MicrollType(int type) {
            this.state = type;
        }

        public int getType() {
            return state;
        }
    }

    public enum PlayerNetworkQuality {
        Good, Poor, Bad
    }

    /**
     * Codes are read through getClassState: Classing 0, Waiting 1, ClassEnd 2.
     */
    public enum ClassState {
        Classing(0), Waiting(1), ClassEnd(2);

        int state;

        ClassState(int type) {
            this.state = type;
        }

        public int getClassState() {
            return state;
        }
    }

    public enum ShapeType {
        Doodle, Rect, Point, Arrow, Text, Oval, Eraser
    }

    /**
     * Codes start at 1, so getType is one more than ordinal(); unknown codes, 0 included, map to
     * Cola.
     */
    public enum LPGiftType {
        Cola(1), Coffee(2), OrangeJuice(3), IceTea(4), BarleyTea(5);

        private int type;

        LPGiftType(int type) {
            this.type = type;
        }

        public static LPGiftType from(int type) {
            switch (type) {
                case 1:
                    return Cola;
                case 2:
                    return Coffee;
                case 3:
                    return OrangeJuice;
                case 4:
                    return IceTea;
                case 5:
                    return BarleyTea;
                default:
                    return Cola;
            }
        }

        public int getType() {
            return type;
        }
    }

    public enum LPPPTShowWay {
        SHOW_FULL_SCREEN(0), SHOW_COVERED(1);
        private int type;

        LPPPTShowWay(int type) {
            this.type = type;
        }

        /**
         * Any unknown code maps to SHOW_FULL_SCREEN.
         */
        public static LPPPTShowWay from(int type) {
            switch (type) {
                case 0:
                    return SHOW_FULL_SCREEN;
                case 1:
                    return SHOW_COVERED;
                default:
                    return SHOW_FULL_SCREEN;
            }
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Numbers 0 to 2 match the slot order of the host tables above; getDotBaseUrl and
     * getFeedbackBaseUrl switch on the constant, not the number.
     */
    public enum LPDeployType {
        Test(0),
        Beta(1),
        Product(2);

        private int type;

        LPDeployType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * getSpKey returns the stored string key, which differs from the constant name.
     */
    public enum SPKey {
        IS_EYE_CARE("isEyeCare"),
        IS_DND_MODE("isDNDMode");

        private String key;

        SPKey(String key) {
            this.key = key;
        }

        public String getSpKey() {
            return key;
        }
    }

    public enum LPClassBell {
        /**
         * Declaration order differs from the codes: CLASS_BELL_NO is 1 and CLASS_BELL_MIDDLE is 2,
         * so ordinal() and getLPClassBell() disagree for those two.
         */
        CLASS_BELL_ALL(0), CLASS_BELL_MIDDLE(2), CLASS_BELL_NO(1);

        private int classBell;

        LPClassBell(int classBell) {
            this.classBell = classBell;
        }

        public int getLPClassBell() {
            return classBell;
        }
    }

    public enum GraffitiMode {
        GRAFFITI, ERASE
    }

    public enum AVSwitchType {
        Start, Timeout
    }

    public enum LPVideoViewType {
        SURFACE_VIEW, TEXTURE_VIEW
    }

    public enum LPAspectRatio {
        Fit, Fill
    }


}
