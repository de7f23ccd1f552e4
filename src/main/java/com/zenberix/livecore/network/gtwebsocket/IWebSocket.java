/*
 * Defines the WebSocket client contract: setters for listener, address, message header parser, DNS
 * resolver, log plugin and headers come before connect, after which callers send text, query the
 * connection state and inspect unsent messages; disconnect cancels.
 */
package com.zenberix.livecore.network.gtwebsocket;

import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.baijiahulian.common.networkv2_ws.BJWebSocketListener;
import com.callaria.network.helpers.log.IConnectLogPlugin;
import com.callaria.network.session.IDnsResolver;
import com.callaria.network.task.ITaskBusiness;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public interface IWebSocket {

    /**
     * 设置监听
     *
     * @param webSocketListener
     */
    void setListener(BJWebSocketListener webSocketListener);

    /**
     * 设置请求地址
     *
     * @param address
     */
    void setAddress(String address);

    /**
     * 设置消息体接口
     *
     * @param iTaskBusiness
     */
    void setTaskBusiness(ITaskBusiness iTaskBusiness);

    /**
     * 设置dns
     *
     * @param iDnsResolver
     */
    void setDnsResolver(IDnsResolver iDnsResolver);

    /**
     * 设置上报日志接口
     *
     * @param iConnectLogPlugin
     */
    void setConnectLogPlugin(IConnectLogPlugin iConnectLogPlugin);

    /**
     * 设置headers
     *
     * @param headers
     */
    void setCustomHeaders(HashMap<String, String> headers);

    /**
     * 开始连接
     */
    void connect();

    /**
     * 取消连接
     */
    void disconnect();


    /**
     * Returns the address stored by setAddress, which connect uses as the target.
     */
    String getAddress();
    /**
     * 发送消息
     *
     * @param message
     */
    void sendMessage(String message);

    /**
     * 获取当前状态
     */
    BJWebSocketClient.State getState();

    /**
     * 获取未发送消息队列
     */
    CopyOnWriteArrayList<String> getRequestQueue();

}
