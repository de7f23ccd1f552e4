package com.zenberix.playback.flow.base;

import android.os.Bundle;

/**
 * 事件分发;不区分组件类型
 *
 */
public class EventDispatcher {

    /**
     * Dispatches to every component in list order, with no distinction by type.
     */
    private ComponentManager manager;

    public EventDispatcher(ComponentManager manager) {
        this.manager = manager;
    }

    /**
     * @param event 分发错误信息，根据errorno
     */
    public void dispatchErrorEvent(int event, Bundle bundle) {

        // All components share one bundle. It is cleared afterwards, so the caller sees it empty.
        manager.forEach(host -> host.onErrorEvent(event, bundle));

        recycleBundle(bundle);
    }

    /**
     * 分发错误信息，根据errorno
     * @param componentFilter 过滤组件
     * @param event           事件ID
     * @param bundle          参数
     */
    public void dispatchErrorEvent(ComponentFilter componentFilter, int event, Bundle bundle) {
        // Only components for which the filter returns true receive the error.
        manager.forEach(componentFilter, host -> host.onErrorEvent(event, bundle));
        recycleBundle(bundle);
    }

    /**
     * 用于通知哪些模块（不能直接Presenter来控制逻辑）；或如何处理数据
     * @param event 用于声明事件通知
     * @param bundle  需要传递的对象
     * @param componentFilter 需要过滤的组件
     */
    public void dispatchComponentEvent(ComponentFilter componentFilter, int event, Bundle bundle) {
        manager.forEach(componentFilter, host -> host.onComponentEvent(event, bundle));
        recycleBundle(bundle);
    }

    /**
     * 用于通知哪些模块（不能直接Presenter来控制逻辑）；或如何处理数据
     * @param event 用于声明事件通知区分
     * @param extra  传递参数
     */
    public void dispatchComponentEvent(int event, Bundle extra){
        manager.forEach(host -> host.onComponentEvent(event, extra));
        recycleBundle(extra);
    }

    private void recycleBundle(Bundle bundle){
        if(bundle != null){
            bundle.clear();
        }
    }
}
