/*
 * Callbacks through which a BJWebSocketClient reports received messages, send results, state
 * changes, failures and closes.
 */
package com.baijiahulian.common.networkv2_ws;

import okio.ByteString;

/**
 * Events of a BJWebSocketClient, called on the network thread.
 */
public interface BJWebSocketListener {
    void onMessage(BJWebSocketClient client, String message);

    void onMessage(BJWebSocketClient client, ByteString bytes);

    void onSendMessage(BJWebSocketClient client, String message);

    /**
     * Called when the socket refuses a message; body is the one that was sent directly or taken
     * from the queue.
     */
    void onSentMessageFailure(BJWebSocketClient client, BJMessageBody body, String error);

    void onStateChanged(BJWebSocketClient client, BJWebSocketClient.State state);

    void onFailure(BJWebSocketClient client, Throwable throwable);

    /**
     * Follows onFailure unless disconnect was called; calling disconnect here stops the pending
     * retry.
     */
    void onReconnect(BJWebSocketClient client);

    void onClose(BJWebSocketClient client);
}
