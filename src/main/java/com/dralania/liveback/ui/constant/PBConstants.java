/*
 * Groups the enums shared across the playback UI, each pairing a constant with a fixed code that
 * getType returns. It also holds a check that flags urls whose text contains a listed marker.
 * Nothing here keeps mutable state, and none of its members call one another.
 */
package com.dralania.liveback.ui.constant;

public class PBConstants {

    /**
     * Codes are kept as strings, so they can be compared directly with string values.
     */
    public enum IFrameOperation {
        INTERACTION_QUESTION("101"),
        SURVEY("104"),
        PRE_CLASS_QUIZ("107"),
        LOTTERY_DRAW("102");

        String type;

        IFrameOperation(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    public enum CloudPointType {
        /**
         * 普通打点
         */
        BJMPointTypeNormal(1),
        /**
         * 课堂开课
         */
        BJMPointTypeBegin(2),
        /**
         * 红包雨打点
         */
        BJMPointTypeRedEnvelope(3),
        /**
         * 问卷调查
         */
        BJMPointTypeSurvey(5),
        /**
         * 签到
         */
        BJMPointTypeCheckIn(6);

        /**
         * The int given to the constructor is stored as its decimal string: BJMPointTypeSurvey(5)
         * gives "5".
         */
        String type = "";

        CloudPointType(int type) {
            this.type = String.valueOf(type);
        }

        public String getType() {
            return type;
        }
    }


    public enum ClientType {
        /**
         * 高途App
         */
        GaoTu(2),
        /**
         * 跟岁学
         */
        Gsx(1),
        /**
         * 微视app
         */
        WeiShi(3),
        /**
         * 锦友手机App
         */
        JinYou(4);

        int type;

        private ClientType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum EntityType {

        VIDEO(2),

        PLAY_BACK(1),

        PURE_PLAY_BACK(3),

        NOTHING(10);


        int type;

        EntityType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Any code other than 1, 2 or 3 maps to VIDEO, so getInstance(10) returns VIDEO and never
         * NOTHING.
         */
        public static EntityType getInstance(int type) {
            switch (type) {
                case 1:
                    return PLAY_BACK;
                case 2:
                    return VIDEO;
                case 3:
                    return PURE_PLAY_BACK;
                default:
                    return VIDEO;
            }
        }
    }

    public enum PlayBackType {
        /**
         * 回放进来的
         */
        PLAYBACK(0),
        /**
         * 点播进来的
         */
        VIDEO(1);

        PlayBackType(int type) {
        }
    }

    public enum CourseType {
        /**
         * 普通课程
         */
        COMMON_COURSE(0),
        /**
         * 混合课程
         */
        BLEND_COURSE(1);

        int type;

        CourseType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum SmallContainerOptionState {
        CLOSE(false),
        OPEN(true);

        boolean isOpen;

        SmallContainerOptionState(boolean isOpen) {
            this.isOpen = isOpen;
        }

        public boolean isSmallContainerOpen() {
            return isOpen;
        }
    }

    public enum SmallContainerState {
        WHITEBOARD_IN_HERE(false),
        VIDEO_IN_HERE(true);

        boolean isVideoHere;

        SmallContainerState(boolean isVideoHere) {
            this.isVideoHere = isVideoHere;
        }

        public boolean isVideoHere() {
            return isVideoHere;
        }
    }

    private static final String[] encryptedTypes;

    static {
        encryptedTypes = new String[]{
                ".wz1"
        };
    }


    /**
     * Matches a marker anywhere in the url, not only at the end, so a query string containing it
     * also counts. A null url throws NullPointerException from contains.
     */
    public static boolean isEncryptedType(String url) {
        for (String type : encryptedTypes) {
            if (url.contains(type)) {
                return true;
            }
        }
        return false;
    }


}
