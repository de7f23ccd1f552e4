package com.zenberix.playback.flow.base;

import android.os.Bundle;

/**
 * 对外(Container)事件分发
 * Host事件分发
 * 顶层通信接口
 *
 */
public interface ComponentEventListener {
    /**
     * 不包括错误信息
     * @param event 提供给对外(Container)的事件;区分不同组件间的通信事件或Activity与组件间通信事件
     * @param bundle  事件参数
     */
    void onComponentEvent(int event, Bundle bundle);
}
