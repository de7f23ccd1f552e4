/*
 * Keeps one OkHttp WebSocket per client and tracks whether it is offline, connecting or connected.
 * connect opens a socket with the custom headers, and the inner SocketListener moves the state
 * forward, drains queued messages on open, and after a failure schedules another connect on a
 * scheduler thread shared by all clients. The socket field, the state changes and the choice to
 * queue or send are guarded by the client's monitor, and SocketListener ignores events from any
 * socket that is no longer the current one. closedByUser is the switch that disconnect sets to
 * stop automatic reconnection.
 */
package com.baijiahulian.common.networkv2_ws;

import com.baijiahulian.common.networkv2.BJNetworkClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * Text WebSocket client on OkHttp. Messages sent while not connected wait in the request queue
 * and go out, in order, once the socket is open. After a failure the client tells the listener
 * onReconnect and, unless disconnect was called meanwhile, connects again after RECONNECT_DELAY_MS.
 */
public class BJWebSocketClient {

    public enum State {
        Offline, Connecting, Connected
    }

    private static final long RECONNECT_DELAY_MS = 1000;
    private static final int NORMAL_CLOSURE = 1000;
    /**
     * One thread serves all clients; reconnect tasks run on it and call connect from there.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private final String name;
    private final BJNetworkClient networkClient;
    private final ConcurrentLinkedQueue<BJMessageBody> requestQueue = new ConcurrentLinkedQueue<>();
    private final HashMap<String, String> customHeaders = new HashMap<>();
    private BJWebSocketListener listener;
    private String address;
    private String clientName;
    private volatile State state = State.Offline;
    /**
     * Starts true, so nothing reconnects before the first connect; connect clears it and
     * disconnect sets it.
     */
    private volatile boolean closedByUser = true;
    /**
     * The current socket, or null when offline; compared by identity to tell stale callbacks
     * apart.
     */
    private WebSocket webSocket;

    public BJWebSocketClient(String name, BJNetworkClient networkClient) {
        this.name = name;
        this.clientName = name;
        this.networkClient = networkClient;
    }

    public void setListener(BJWebSocketListener listener) {
        this.listener = listener;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setCustomHeaders(HashMap<String, String> headers) {
        // Copies the entries, so later changes to the caller's map do not reach the next connect;
        // null clears all headers.
        customHeaders.clear();
        if (headers != null) {
            customHeaders.putAll(headers);
        }
    }

    public State getState() {
        return state;
    }

    public ConcurrentLinkedQueue<BJMessageBody> getRequestQueue() {
        return requestQueue;
    }

    public synchronized void connect() {
        closedByUser = false;
        // A second connect while Connecting or Connected returns here and opens no extra socket.
        if (state != State.Offline) {
            return;
        }
        // address must be set first; Request.Builder rejects a null or malformed url.
        Request.Builder builder = new Request.Builder().url(address);
        for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        setState(State.Connecting);
        webSocket = networkClient.getOkHttpClient().newWebSocket(builder.build(), new SocketListener());
    }

    public synchronized void disconnect() {
        closedByUser = true;
        if (webSocket != null) {
            // 1000 is the normal-closure status code. Clearing webSocket makes the closing
            // socket's later callbacks fail isCurrent, which is why the state is set to Offline
            // here and no onClose or reconnect follows.
            webSocket.close(NORMAL_CLOSURE, "disconnect");
            webSocket = null;
        }
        setState(State.Offline);
    }

    /**
     * Sends now when connected, else queues the message for the next open.
     */
    public void sendMessage(String message) {
        WebSocket socket;
        // Queueing happens under the same lock that onOpen uses to set Connected, so every queued
        // message is in the queue before the drain starts; the actual send runs outside the lock.
        synchronized (this) {
            socket = state == State.Connected ? webSocket : null;
            if (socket == null) {
                requestQueue.offer(new BJMessageBody(message));
                return;
            }
        }
        send(socket, new BJMessageBody(message));
    }

    private void send(WebSocket socket, BJMessageBody body) {
        // send returns false when OkHttp will not take the message, for example once the socket
        // has begun closing.
        if (socket.send(body.getContent())) {
            if (listener != null) listener.onSendMessage(this, body.getContent());
        } else if (listener != null) {
            listener.onSentMessageFailure(this, body, "send failed");
        }
    }

    private void setState(State newState) {
        // No event for an unchanged state, so listeners hear of each transition once.
        if (state == newState) return;
        state = newState;
        if (listener != null) listener.onStateChanged(this, newState);
    }

    private class SocketListener extends WebSocketListener {

        /**
         * Compares with the current socket under the client's lock; a socket replaced by
         * disconnect or by a newer connect fails this.
         */
        private boolean isCurrent(WebSocket socket) {
            synchronized (BJWebSocketClient.this) {
                return socket == webSocket;
            }
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            if (!isCurrent(socket)) return;
            synchronized (BJWebSocketClient.this) {
                setState(State.Connected);
            }
            BJMessageBody body;
            // Queued messages go out in the order they were offered, and each result is reported
            // through send.
            while ((body = requestQueue.poll()) != null) {
                send(socket, body);
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (isCurrent(socket) && listener != null) listener.onMessage(BJWebSocketClient.this, text);
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            if (isCurrent(socket) && listener != null) listener.onMessage(BJWebSocketClient.this, bytes);
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answers the peer's close with a normal closure so the closing handshake completes
            // and onClosed follows.
            socket.close(NORMAL_CLOSURE, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            if (!isCurrent(socket)) return;
            synchronized (BJWebSocketClient.this) {
                webSocket = null;
            }
            setState(State.Offline);
            if (listener != null) listener.onClose(BJWebSocketClient.this);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            if (!isCurrent(socket)) return;
            synchronized (BJWebSocketClient.this) {
                webSocket = null;
            }
            setState(State.Offline);
            if (listener != null) listener.onFailure(BJWebSocketClient.this, t);
            // After a user disconnect the failure ends here, without onReconnect.
            if (closedByUser) return;
            if (listener != null) listener.onReconnect(BJWebSocketClient.this);
            // Checked again because onReconnect may itself call disconnect; the task below checks
            // once more in case disconnect comes during the 1000 ms wait.
            if (closedByUser) return;
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    if (!closedByUser) connect();
                }
            }, RECONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }
}
