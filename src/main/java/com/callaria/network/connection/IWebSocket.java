/*
 * Abstraction of the client web socket that the network layer drives: the target URI is given at
 * each connect or reconnect, and events go to one bound listener.
 */
package com.callaria.network.connection;

import java.net.URI;
import java.nio.ByteBuffer;

public interface IWebSocket {

    public void send(String msg);

    public void send(ByteBuffer bytes);

    public void sendPing();

    public void close();

    public void addHeader(String key, String value);

    public void ownConnect(URI uri);

    public void ownReConnect(URI uri);

    public void bindWebSocketListener(IWebSocketListener webSocketListener);
}
