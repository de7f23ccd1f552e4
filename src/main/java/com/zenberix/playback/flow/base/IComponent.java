package com.zenberix.playback.flow.base;

import android.os.Bundle;
import android.view.View;

/**
 *  1.包含自己view
 *  2.包含自己model，presenter
 * 组件是由个View组成
 */

public interface IComponent {

    /**
     * 配合Container使用;仅做辨识
     * @return 组件的唯一标识
     */
    String getKey();

    /**
     * @return 获取对应的view
     */
    View getView();

    /**
     * The container may call this again later to replace the listener, including with null.
     */
    void setComponentEventListener(ComponentEventListener listener);

    /**
     * 组件驻留内存资源释放
     */
    void destroy();

    /**
     * 由Container分发调用
     * @param event 分发事件类型
     * @param params 事件参数
     */
    void onComponentEvent(int event, Bundle params);

    /**
     * 由Container分发调用
     * @param event 分发的状态码
     * @param bundle 错误信息
     */
    void onErrorEvent(int event, Bundle bundle);
}
