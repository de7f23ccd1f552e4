/*
 * Carries the settings for one playback session, built through Builder. Each setter stores one
 * value and returns the builder so calls can chain, and build() copies every builder field into a
 * new LiveBackParam. Defaults live in the builder: entity type PLAY_BACK, client type GaoTu, HTTPS
 * on, catalog and download buttons shown, mark points allowed, course type COMMON_COURSE. Other
 * fields start at 0, false or null. Lists are stored by reference, so later edits to a list handed
 * to the builder show through the built object.
 */
package com.dralania.liveback.ui.model;

import com.dralania.liveback.ui.constant.PBConstants;

import java.util.List;

/**
 * <b>点播播放参数</b><br>
 * 
 * <h1>使用示例：</h1><br>
 * <pre>
 * <code>
 *  LiveBackParam param = new LiveBackParam.Builder()
 *      .logoResourceId(R.drawable.default_icon)
 *      .courseNumber(ListUtils.getCourseNumber())
 *      .playId(ListUtils.playId())
 *      .entityType(EntityType.PLAY_BACK)
 *      .clientType(ClientType.GaoTu)
 *      .userId(ListUtils.userId())
 *      .deviceId(UserSystem.getInstance().getDeviceId())
 *      .playPosition(videoInfo.position)
 *      .lessonId(LessonBookManager.getInstance().getLessonId())
 *      .useHttps(false)
 *      .isOffline(false)
 *      .isCircle(false)
 *      .isAllowBackgroundPlay(true) //默认false不允许后台播放
 *      .isShowCatalogBtn(true) //点播目录
 *      .isShowDownloadBtn(true) //下载
 *      .backgroundPlayTip(getString(R.string.liveback_background_tip))
 *      .hubbleEnvironment(user.cookie.env == 1 ? 1 : 0)
 *      .build();
 * </code>
 * </pre>
 */
public class LiveBackParam {

    /**
     * Stays 0 unless logoResourceId is called on the builder.
     */
    public final int logoResourceId;
    public final String courseNumber;
    public final String lessonId;
    /**
     * playId is the only non-final field, so code holding a built object can change it afterwards.
     */
    public String playId;
    public final PBConstants.EntityType entityType;
    public final PBConstants.ClientType clientType;
    public final String userId;
    /**
     * Row and column are set together by blendPlayPosition, and both stay 0 if it is never called.
     */
    public final int blendPlayPositionRow;
    public final int blendPlayPositionCol;
    public final String deviceId;
    public final int playPosition;
    public final boolean useHttps;
    public final boolean isCircle;//播放完是否循环播放
    public final boolean isOffline;
    public final boolean isAllowBackgroundPlay;
    public final boolean isShowCatalogBtn; //默认 true
    public final boolean isShowDownloadBtn; //默认 true
    public final String backgroundPlayTip;
    /**
     * Holds the same list object given to the builder, or null if videoList was never called.
     */
    public final List<LiveBackItem> videoList; // 同一课程号智录列表
    public final List<LiveBackBlendModel.Data.Course.Section> sections;  //混合串联列表
    public final PBConstants.CourseType courseType;
    /**
     * Null when partnerId is never called, because it is a boxed Long and has no default.
     */
    public final Long partnerId;// 智录传过去的partnerId。 注意：展示列表和播放用的partnerId是一样的。播放直播和回放用独播
    public final int hubbleEnvironment;
    public final boolean canMarkPoint;

    /**
     * 不要直接使用构造函数，使用建造者模式{@link LiveBackParam.Builder}获取对象
     * @param builder
     */
    private LiveBackParam(Builder builder) {
        // The constructor is private, so objects come only from Builder.build(). It copies fields
        // one by one, so a new option needs a builder field, a setter and an assignment here, or
        // it stays at its Java default.
        isShowCatalogBtn = builder.isShowCatalogBtn;
        isShowDownloadBtn = builder.isShowDownloadBtn;
        canMarkPoint = builder.canMarkPoint;
        this.logoResourceId = builder.logoResourceId;
        this.userId = builder.userId;
        this.courseNumber = builder.courseNumber;
        this.deviceId = builder.deviceId;
        this.partnerId = builder.partnerId;
        this.playPosition = builder.playPosition;
        this.blendPlayPositionRow = builder.blendPlayPositionRow;
        this.blendPlayPositionCol = builder.blendPlayPositionCol;
        this.useHttps = builder.useHttps;
        this.isCircle = builder.isCircle;
        this.isOffline = builder.isOffline;
        this.isAllowBackgroundPlay = builder.isAllowBackgroundPlay;
        this.backgroundPlayTip = builder.backgroundPlayTip;
        this.videoList = builder.videoList;
        this.sections = builder.sections;
        this.hubbleEnvironment = builder.hubbleEnvironment;
        this.courseType = builder.courseType;
        this.playId = builder.playId;
        this.entityType = builder.entityType;
        this.clientType = builder.clientType;
        this.lessonId = builder.lessonId;
    }

    /**
     * 建造者模式，创建{@link LiveBackParam}对象
     * 
     * @see LiveBackParam
     */
    public static class Builder {
        private int logoResourceId;
        private String courseNumber;
        private String lessonId;
        private String playId;
        /**
         * These initial values apply whenever the matching setter is not called before build().
         */
        private PBConstants.EntityType entityType = PBConstants.EntityType.PLAY_BACK;
        private PBConstants.ClientType clientType = PBConstants.ClientType.GaoTu;
        private String userId;
        private int blendPlayPositionRow;
        private int blendPlayPositionCol;
        private String deviceId;
        private int playPosition;
        /**
         * HTTPS stays on unless useHttps(false) is called.
         */
        private boolean useHttps = true;
        private boolean isCircle;
        private boolean isOffline;
        private boolean isAllowBackgroundPlay;
        /**
         * Both buttons are shown unless their setters are called with false.
         */
        private boolean isShowCatalogBtn = true;
        private boolean isShowDownloadBtn = true;
        private String backgroundPlayTip;
        private List<LiveBackItem> videoList;
        private List<LiveBackBlendModel.Data.Course.Section> sections;
        private int hubbleEnvironment;
        private Long partnerId;
        /**
         * A null passed to courseType replaces this default, because setters do not check their
         * values.
         */
        private PBConstants.CourseType courseType = PBConstants.CourseType.COMMON_COURSE;
        /**
         * Marking stays allowed unless canMarkPoint(false) is called.
         */
        private boolean canMarkPoint = true;

        /**
         * 设置课程号
         * 
         * @param val 课程号
         * @return this
         */
        public Builder courseNumber(String val) {
            courseNumber = val;
            return this;
        }

        /**
         * 设置播放时的背景图片，直播回放黑屏时的背景图片，注意除了处理图片拉伸模糊问题了
         * 
         * @param val
         * @return
         */
        public Builder logoResourceId(int val) {
            logoResourceId = val;
            return this;
        }

        /**
         * 设置视频id
         * 
         * @param val
         * @return
         */
        public Builder playId(String val) {
            playId = val;
            return this;
        }

        /**
         * 设置实体类型
         * @see PBConstants.EntityType
         * @param val
         * @return
         */
        public Builder entityType(PBConstants.EntityType val) {
            entityType = val;
            return this;
        }

        /**
         * 设置客户端类型
         * @see PBConstants.ClientType
         * @param val
         * @return
         */
        public Builder clientType(PBConstants.ClientType val) {
            clientType = val;
            return this;
        }

        /**
         * 设置用户id
         * 
         * @param val
         * @return
         */
        public Builder userId(String val) {
            userId = val;
            return this;
        }

        /**
         * 设置设备id
         * 
         * @param val
         * @return
         */
        public Builder deviceId(String val) {
            deviceId = val;
            return this;
        }

        /**
         * 设置某个视频的播放的位置
         * 
         * @param val
         * @return
         */
        public Builder playPosition(int val) {
            // Stored as given with no range check, and it stays 0 if never set.
            playPosition = val;
            return this;
        }

        /**
         * 设置双视频、倍速、灰板项的位置
         * 
         * @param val 双视频、倍速、灰板项的位置（行、列）
         * @return
         */
        public Builder blendPlayPosition(Object... val) {
            // The first two arguments become row and column through toString and Integer.parseInt,
            // so Integer or String values both work. For example, blendPlayPosition(2, "3") gives
            // row 2 and column 3. Fewer than two arguments throw ArrayIndexOutOfBoundsException,
            // non-numeric text throws NumberFormatException, and any extra arguments are ignored.
            blendPlayPositionRow = Integer.parseInt(val[0].toString());
            blendPlayPositionCol = Integer.parseInt(val[1].toString());
            return this;
        }

        /**
         * 设置课程id
         * 
         * @param val
         * @return
         */
        public Builder lessonId(String val) {
            lessonId = val;
            return this;
        }

        /**
         * 使用HTTPS协议
         * @param val
         * @return
         */
        public Builder useHttps(boolean val) {
            useHttps = val;
            return this;
        }

        /**
         * 是否使用离线的方式
         * @param val
         * @return
         */
        public Builder isOffline(boolean val) {
            isOffline = val;
            return this;
        }

        /**
         * 是否要循环播放，在用串联列表才有用
         * @param val
         * @return
         */
        public Builder isCircle(boolean val) {
            isCircle = val;
            return this;
        }

        /**
         * 是否允许用户后台播放，注意申请权限
         * @param val
         * @return
         */
        public Builder isAllowBackgroundPlay(boolean val) {
            isAllowBackgroundPlay = val;
            return this;
        }

        public Builder isShowCatalogBtn(boolean val) {
            isShowCatalogBtn = val;
            return this;
        }

        public Builder isShowDownloadBtn(boolean val) {
            isShowDownloadBtn = val;
            return this;
        }

        /**
         * 进入后台播放时提示语
         * @param val
         * @return
         */
        public Builder backgroundPlayTip(String val) {
            backgroundPlayTip = val;
            return this;
        }

        /**
         * 同一课程号下的直播回放列表
         * @param val
         * @return
         */
        public Builder videoList(List<LiveBackItem> val) {
            // Keeps the caller's list object instead of a copy.
            videoList = val;
            return this;
        }

        /**
         * 混合播放时串联列表
         * @param val
         * @return
         */
        public Builder sectoins(List<LiveBackBlendModel.Data.Course.Section> val) {
            // Stores the caller's list object as the sections field.
            sections = val;
            return this;
        }

        /**
         * 设置hubble环境
         * @param val
         * @return
         */
        public Builder hubbleEnvironment(int val) {
            // Any int is accepted; the usage example above passes 1 or 0.
            hubbleEnvironment = val;
            return this;
        }

        public Builder partnerId(Long id) {
            // null is accepted and stays null in the built object.
            partnerId = id;
            return this;
        }

        /**
         * 设置课程类型，普通课程（默认）、体验课
         * 
         * {@link PBConstants.CourseType#COMMON_COURSE}<br>
         * {@link PBConstants.CourseType#TRY_COURSE}
         * 
         * @param type 课程类型
         * @return this
         */
        public Builder courseType(PBConstants.CourseType type) {
            courseType = type;
            return this;
        }

        /**
         * 是否可以打点，默认可以
         * @param val
         * @return
         */
        public Builder canMarkPoint(boolean val) {
            canMarkPoint = val;
            return this;
        }

        /**
         * 构建LiveBackParam对象
         * @return
         */
        public LiveBackParam build() {
            // Each call makes a new object from the builder's current values. One builder can
            // therefore produce several params, and setter calls made later do not change objects
            // already built.
            return new LiveBackParam(this);
        }
    }
}
