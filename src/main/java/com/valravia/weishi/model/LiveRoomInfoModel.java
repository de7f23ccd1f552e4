/*
 * Gson-mapped description of a live room: a version string, login info with signature, role and
 * config flags, lesson info, and nested extra-info types for the student and sub-classes.
 * SerializedName annotations map JSON keys onto fields whose names differ. Small helper methods
 * turn version and flag strings into booleans.
 */
package com.valravia.weishi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveRoomInfoModel {
    public String version;
    public LoginInfo login_info;
    /**
     * The JSON key extra_info fills classLessonNumber as a plain string.
     */
    @SerializedName("extra_info")
    public String classLessonNumber;
    public LiveLessonInfo live_lesson_info;
    /**
     * The JSON key parentMeeting fills isParentMeeting.
     */
    @SerializedName("parentMeeting")
    public boolean isParentMeeting;

    public static final String VERSION_TYPE_NEW = "v2";

    /**
     * True only when version is exactly v2; null or any other value gives false.
     */
    public boolean isNewVersion() {
        return VERSION_TYPE_NEW.equals(version);
    }
    public static class LiveLessonInfo {
        public String lesson_number;
        public String clazz_number;

    }

    public static class UserExtraInfo{
        @SerializedName("title")
        public String title;
        @SerializedName("user_quiz_correct_times")
        public int user_quiz_correct_times;
        /**
         * The JSON key buy_title_url is read into usedLabel.
         */
        @SerializedName("buy_title_url")
        public String usedLabel;
    }

    public static class SubClazzExtraInfo{
        @SerializedName("teacher_name")
        public String teacher_name;
        @SerializedName("subclazz_number")
        public String subclazz_number;
        @SerializedName("sub_room_number")
        public String subRoomNumber;
    }

    public static class LiveExtraInfo{
        @SerializedName("student_info")
        public UserExtraInfo userExtraInfo;
        @SerializedName("subclazz_info")
        public List<SubClazzExtraInfo> subClazzExtraInfos;
    }

    public static class LiveConfigs {
        /**
         * 上课提醒灰度开关 1开启 其余关闭
         */
        @SerializedName("clazz_break")
        private String clazzRemind;

        /**
         * Null-safe, because the constant is the receiver of equals.
         */
        public boolean isAllowClazzRemind(){
            return "1".equals(clazzRemind);
        }
    }

    public static class LoginInfo {
        public String sign;
        public String room_id;
        public String user_number;
        public String partner_id;
        public int user_role;
        public String user_name;
        public String page_title;
        public String live_version;
        public int grade;
        /**
         * The JSON key right_map holds the LiveConfigs flags.
         */
        @SerializedName("right_map")
        public LiveConfigs configs;
        public String user_avatar;
        public String assistant_name;
        public String big_room_id;

        /**
         * True only when live_version is exactly v3; null gives false.
         */
        public boolean isZPlan() {
            return live_version != null && live_version.equals("v3");
        }
    }
}
