package com.zenberix.playback.flow.base;

/**
 * 组件过滤器;目前作用在EventDispatcher
 *
 */
public interface ComponentFilter {
    /**
     * @param component 被过滤的组件
     * @return 有些组件不需要做事件分发
     */
    boolean filter(IComponent component);
}
