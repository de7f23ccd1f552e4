/*
 * Callback for connectivity changes; true means an active, available network.
 */
package com.callaria.network.helpers.abnormal;

/**
 * @description: 接收到了网络状态变化的事件
 */
public interface INetworkStateListener {

    public void onNetworkChange(Boolean isAvailable);

}
