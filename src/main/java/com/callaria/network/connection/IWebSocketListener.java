/*
 * Receives a socket's messages, closes, failures, pongs and handshake progress; returning null
 * from getNetAddressIP makes JavaWebSocket fall back to a normal DNS lookup.
 */
package com.callaria.network.connection;

import java.net.InetAddress;
import java.net.URI;

public interface IWebSocketListener {

    public void onMessage(String msg);

    public void onClosed(Integer code, String reason, boolean remote);

    public void onFailure(Throwable t);

    public void onPong();

    public void onConnectState(ConnectState connectState);

    public InetAddress getNetAddressIP(URI uri);


}
