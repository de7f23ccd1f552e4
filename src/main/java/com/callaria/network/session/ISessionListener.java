/*
 * Receives session lifecycle callbacks: normal close, abnormal close with its error, connect or
 * reconnect success, and each coarse state change.
 */
package com.callaria.network.session;

import com.callaria.network.helpers.ConnectionError;

public interface ISessionListener {
    /**
     * 长链接正常主动关闭
     */
    void onClose();

    /**
     * 长连接异常关闭
     */
    void onError(ConnectionError error);

    /**
     * 长链接重连\连接成功
     *
     * @param reConnect 长链接是重连\连接标志
     */
    void onSuccess(Boolean reConnect);

    void onStateChanged(SessionState sessionState);
}
