package com.zenberix.playback.flow.base;

/**
 * 遍历列表并执行
 */
public interface ComponentOnEachListener {
    /**
     * @param host 列表items
     */
    void onEach(IComponent host);
}
