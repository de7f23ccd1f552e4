/*
 * Holds the integer codes that playback UI components exchange in component and player events,
 * grouped loosely by range. The -900xx range covers TA-only and dot marking, and -800xx covers
 * playback requests, dispatches and reporting. The -700xx range covers gestures, -600xx settings
 * and view actions, and -500xx the permission result, eye-care status and PK view codes. The
 * ranges are not strict, so check a value before reusing it. For example, BasePPTComponent reads
 * CUSTOM_CODE_DISPATCH_ENTITY_TYPE and shows its view only when "string_data" is "1".
 */
package com.zenberix.playback.ui.event;

/**
 * Every constant here has a distinct value. Free slots inside the used runs include -80007 to
 * -80009, -80030, -80035, -80036, -60004 and -60010. A new code must avoid all existing values,
 * since handlers switch on the raw int, as BasePPTComponent's switch does.
 */
public class UIEventKey {

    /*********** 只看TA设置 ***********/
    public static final int CUSTOM_CODE_SET_TAONLY = -90000;

    /******************** 上报事件 *********************/

    //聊天界面点击
    public static final int FLOW_CODE_CHAT_VIEW_CLICK = -80046;
    //弹幕-设置
    public static final int FLOW_CODE_BARRAGE_CHANGE = -80047;
    //聊天图标点击
    public static final int FLOW_CODE_CHAT_ICON_CLICK = -80048;
    //倍数设置
    public static final int FLOW_CODE_PLAY_SPEED = -80049;
    //聊天界面显示隐藏
    public static final int FLOW_CODE_CHAT_STATUS = -80050;

    /*********** 播控通知 ***********/

    /**
     * 申请播放
     */
    public static final int CUSTOM_CODE_REQUEST_PLAY = -80001;
    /**
     * Seek, pause, replay, stop and set-rate follow CUSTOM_CODE_REQUEST_PLAY at -80001 in steps of
     * one, up to -80006.
     */
    public static final int CUSTOM_CODE_REQUEST_SEEK = -80002;
    public static final int CUSTOM_CODE_REQUEST_PAUSE = -80003;
    public static final int CUSTOM_CODE_REQUEST_REPLAY = -80004;
    public static final int CUSTOM_CODE_REQUEST_STOP = -80005;
    /**
     * Separate from CUSTOM_CODE_REQUEST_RATE at -80010; a handler matching one of these codes does
     * not receive the other.
     */
    public static final int CUSTOM_CODE_REQUEST_SET_RATE = -80006;
    /**
     * 申请播放器结束
     */
    public static final int CUSTOM_CODE_REQUEST_EXIT = -80012;
    /**
     * 申请修改倍速
     */
    public static final int CUSTOM_CODE_REQUEST_RATE = -80010;
    /**
     * response permission result
     */
    public static final int CUSTOM_CODE_RESULT_PERMISSION = -50017;
    /**
     * 申请切换 pk 聊天
     */
    public static final int CUSTOM_CODE_REQUEST_SWITCH_CHAT = -80011;
    /**
     * 申请切换画面
     */
    public static final int CUSTOM_CODE_REQUEST_SWITCH_PPT_TO_BIG_VIEW = -80034;

    /**
     * BasePPTComponent sends this code when its container is tapped, and sends
     * CUSTOM_CODE_REQUEST_SWITCH_PPT_TO_BIG_VIEW when the room reports video off.
     */
    public static final int CUSTOM_CODE_REQUEST_SWITCH_PPT_TO_VIDEO_VIEW = -80032;

    /**
     * This value lies between the two PPT switch codes, so the three view-switch requests occupy
     * -80032 to -80034.
     */
    public static final int CUSTOM_CODE_REQUEST_SWITCH_VIDEO_TO_BIG_VIEW = -80033;
    /**
     * 申请菜单信息
     */
    public static final int CUSTOM_CODE_REQUEST_MENU = -80014;
    /**
     * 申请 课程目录
     */
    public static final int CUSTOM_CODE_REQUEST_CATALOG = -80013;
    /**
     * Although listed among the -800xx requests, this code and CUSTOM_CODE_REQUEST_FIRST_FRAME
     * take -60014 and -60015. They continue the settings run after -60013, so new -600xx codes
     * must skip them.
     */
    public static final int CUSTOM_CODE_REQUEST_CATALOG_CLICK = -60014;

    public static final int CUSTOM_CODE_REQUEST_FIRST_FRAME = -60015;


    /**
     * 申请播放 下一个会话
     */
    public static final int CUSTOM_CODE_REQUEST_PLAY_NEXT = -80017;
    /**
     * 申请播放会话
     */
    public static final int CUSTOM_CODE_REQUEST_PLAY_SESSION = -80018;
    /**
     * 申请显示/隐藏控制面板
     */
    public static final int CUSTOM_CODE_REQUEST_SHOW_CONTROLLER = -80019;

    /**
     * 申请播放选择的目标
     */
    public static final int CUSTOM_CODE_REQUEST_PLAY_SELECT = -80020;

    /**
     * 通知页面刷新 当前播放
     */
    public static final int CUSTOM_CODE_DISPATCH_PLAY_CURRENT = -80021;

    /**
     * 申请截屏
     */
    public static final int CUSTOM_CODE_REQUEST_TAKE_SNAPSHOT = -80022;

    /**
     * 申请播放上一个会话
     */
    public static final int CUSTOM_CODE_REQUEST_PLAY_PRE = -80023;

    /**
     * 通知没有下一个会话了
     */
    public static final int CUSTOM_CODE_DISPATCH_PLAY_NO_NEXT = -80024;

    /**
     * 通知没有上一个会话了
     */
    public static final int CUSTOM_CODE_DISPATCH_PLAY_NO_PRE = -80025;

    /**
     * 通知视图居中
     */
    public static final int CUSTOM_CODE_DISPATCH_PLAY_CENTER = -80026;
    /**
     * 通知显示视图类型
     */
    public static final int CUSTOM_CODE_DISPATCH_ENTITY_TYPE = -80027;

    /**
     * 申请上报日志
     */
    public static final int CUSTOM_CODE_DISPATCH_REPORT_LOG = -80028;
    /**
     * 申请显示日志
     */
    public static final int CUSTOM_CODE_DISPATCH_SHOW_LOG = -80029;


    /******************** 调用视图执行的事件 *********************/
    /**
     * 显示设置
     */
    public static final int CUSTOM_CODE_REQUEST_SETTING_COMMON = -60012;
    /**
     * iframe 操作状态
     */
    public static final int CUSTOM_CODE_REQUEST_SETTING_IFRAME_OPERATION_STATUS = -60013;
    /**
     * 刷新打点列表
     */
    public static final int CUSTOM_CODE_REQUEST_SETTING_MARK_DOT_LIST = -60002;
    /**
     * show share view
     */
    public static final int CUSTOM_CODE_REQUEST_SETTING_SHARE = -60001;
    /**
     * 反馈
     */
    public static final int CUSTOM_CODE_REQUEST_SETTING_FEED_BACK = -60003;
    /**
     * 打开反馈窗口
     */
    public static final int CUSTOM_CODE_REQUEST_SETTING_FEED_BACK_INPUT = -60005;
    /**
     * 投放屏幕
     */
    public static final int CUSTOM_CODE_REQUEST_SETTING_PROJECTION_SCREEN = -60011;
    /**
     * 保存反馈输入
     */
    public static final int CUSTOM_CODE_REQUEST_SETTING_FEED_BACK_SAVE_INPUT = -60006;
    /**
     * change eye care status
     */
    public static final int CUSTOM_CODE_REQUEST_SETTING_EYE_CARE_CHANGE = -60007;
    /**
     * 免打扰设置更改
     */
    public static final int CUSTOM_CODE_REQUEST_SETTING_DND_CHANGE = -60008;

    /**
     * Distinct from CUSTOM_CODE_REQUEST_SETTING_IFRAME_OPERATION_STATUS at -60013.
     */
    public static final int CUSTOM_CODE_REQUEST_SETTING_IFRAME_OPERATION = -60009;

    /**
     * Distinct from CUSTOM_CODE_REQUEST_SETTING_EYE_CARE_CHANGE at -60007; the two codes are
     * matched separately.
     */
    public static final int CUSTOM_CODE_REQUEST_EYE_CARE_STATUS_CHANGE = -50001;

    /**
     * Sits next to the eye-care status code at -50001, while CUSTOM_CODE_RESULT_PERMISSION uses
     * -50017 in the same range.
     */
    public static final int CUSTOM_CODE_ADD_PK_VIEW = -50002;


    /**
     * int 双击
     */
    public static final int CUSTOM_CODE_REQUEST_GESTURE_DOUBLE_TAP = -70006;
    /**
     * int 向上滚动
     */
    public static final int CUSTOM_CODE_REQUEST_GESTURE_SCROLL_UP = -70007;
    /**
     * int 长按
     */
    public static final int CUSTOM_CODE_REQUEST_GESTURE_LONG_PRESS = -70008;


    /**
     * int 按下
     */
    public static final int CUSTOM_CODE_REQUEST_GESTURE_DOWN = -70001;
    /**
     * int 滑动进度
     */
    public static final int CUSTOM_CODE_REQUEST_GESTURE_SLIDE_PROGRESS = -70002;
    /**
     * int 音量
     */
    public static final int CUSTOM_CODE_REQUEST_GESTURE_CHANGE_VOLUME = -70004;
    /**
     * int 亮度
     */
    public static final int CUSTOM_CODE_REQUEST_GESTURE_CHANGE_BRIGHTNESS = -70003;
    /**
     * int 单击
     */
    public static final int CUSTOM_CODE_REQUEST_GESTURE_SINGLE_CLICK = -70005;

    /**
     * int 显示图片
     */
    public static final int CUSTOM_CODE_REQUEST_SHOW_PICTURE = -80041;

    /**
     * int 隐藏图片
     */
    public static final int CUSTOM_CODE_REQUEST_HIDE_PICTURE = -80042;

    /**
     * int 发送打点列表
     */
    public static final int CUSTOM_CODE_REQUEST_SEND_DOT_LIST = -80040;

    /**
     * int 只看TA
     */
    public static final int CUSTOM_CODE_REQUEST_ONLY_SEE_TA_CHAT = -80039;

    /**
     * node 增加component
     */
    public static final int CUSTOM_CODE_ADD_NEW_COMPONENT = -80038;

    /**
     * node 释放component
     */
    public static final int CUSTOM_CODE_RELEASE_COMPONENT = -80037;

    /**
     * node 数据加载完成
     */
    public static final int CUSTOM_CODE_DATA_RELOAD_OVER = -80043;

    /**
     * node 页面渲染完成
     */
    public static final int CUSTOM_CODE_ACTIVITY_RENDER_OVER = -80015;

    /**
     * node 聊天消息接收
     */
    public static final int CUSTOM_CODE_CHAT_RECEIVER = -80016;

    //自定义打点
    public static final int CUSTOM_CODE_REQUEST_CUSTOM_DOT = -90016;

    //打点
    public static final int CUSTOM_CODE_REQUEST_MARK_DOT = -90017;

    //更多点击
    public static final int CUSTOM_CODE_REQUEST_MORE = -80044;

    /**
     * Follows CUSTOM_CODE_REQUEST_MORE at -80044 and comes just before the reporting codes, which
     * start at -80046.
     */
    public static final int CUSTOM_CODE_REQUEST_PLAY_GT_SELECT = -80045;

    /**
     * Sits just below the view-switch codes at -80032 to -80034.
     */
    public static final int CUSTOM_CODE_REQUEST_LOCK_SCREEN = -80031;
}
