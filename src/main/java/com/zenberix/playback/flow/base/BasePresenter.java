/*
 * Presenter contract: start begins work, destroy releases resources.
 */
package com.zenberix.playback.flow.base;

/**
 * 管理Model和View之间的桥梁
 */
public interface BasePresenter {
    void start();
    void destroy();//这里做资源释放
}
