/*
 * Contract between iframe-driven live features and the live room. Features use it to report logs,
 * show dialogs, post chat hints and change the user title, and it maps a key to the matching
 * feature.
 */
package com.valravia.weishi.iframeOption;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;

public interface ILiveFlavourProxy {
    /**
     * These key values are compared with LiveFlavourHolder.getKey to choose the feature; the
     * selection-card key also changes the dialog styling and the JS method in
     * LiveWebDialogFragment.
     */
    String KEY_PRAISE = "iframe_operation_praise";
    String KEY_RECOMMEND_COURSE = "iframe_operation_recommendCourse";
    String KEY_SELECTION_CARD = "iframe_operation_selectionCard";

    /**
     * 操作反馈日志上传
     */
    void notifyIframeReport(String report);
    /**
     * 隐藏/显示直播控制面板
     */
    void showLiveControlView(boolean isShow);

    /**
     * 发送云控日志
     */
    void notifyReport(String eventString);

    /**
     * 展示dialog
     */
    void showLiveDialogFragment(BaseDialogFragment dialogFragment, String tag);

    /**
     * 当前 fragment 是否显示
     */
    boolean isShowingLiveDialogFragment(BaseDialogFragment dialogFragment);

    /**
     * 拿到 iframe 的基础地址
     */
    String getBaseIframeUrl();

    /**
     * 根据 iframe 信息构造对应业务
     */
    BaseLiveFlavour getLiveFlavour(String key);

    /**
     * 视频正式播放时触发
     */
    void onVideoPlay();

    /**
     * 通知聊天区域本地提示消息
     */
    void notifyLiveHintMsg(String message);

    /**
     * 更改用户昵称为称号
     */
    void changeExtension(String desc, int successiveHitTimes);
}
