package com.valravia.weishi.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the live platform's room or chat socket server: records every frame of its members, answers
 * login_req and heart_beat, passes what one member sends to the others, and lets a caller send a frame as a
 * teacher would. The frames a client asks with (*_req) are answered by the live platform's stand-in from the
 * state it holds. Sockets opened before the stand-in's reset are no longer members.
 */
public class SignalServer extends WebSocketServer {

    /**
     * Answers a client's frame; returns the answer, "" when the frame is handled without one, or null when the
     * frame is passed to the others.
     */
    public interface Responder {
        String respond(WebSocket from, JsonObject frame);

        /** A member's socket closed. */
        default void left(WebSocket socket) {
        }

        /** A frame is sent to a member as a teacher would send it; returns the frame as the server sends it. */
        default String sent(WebSocket to, String frame) {
            return frame;
        }
    }

    public final List<JsonObject> frames = new CopyOnWriteArrayList<>();
    public final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    public volatile Responder responder;

    SignalServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** ws://127.0.0.1:port */
    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    public boolean got(String type) {
        return first(type) != null;
    }

    public int count(String type) {
        int n = 0;
        for (JsonObject f : frames) {
            if (f.has("message_type") && type.equals(f.get("message_type").getAsString())) n++;
        }
        return n;
    }

    public JsonObject first(String type) {
        for (JsonObject f : frames) {
            if (f.has("message_type") && type.equals(f.get("message_type").getAsString())) return f;
        }
        return null;
    }

    /** Sends a frame to every member, as a teacher would. */
    public void send(String json) {
        Responder r = responder;
        for (WebSocket s : sockets) {
            if (!s.isOpen()) continue;
            s.send(r == null ? json : r.sent(s, json));
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        sockets.add(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject frame;
        try {
            frame = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String type = frame.has("message_type") ? frame.get("message_type").getAsString() : "";
        if (!sockets.contains(conn)) {
            // a socket of an earlier caller, forgotten at the stand-in's reset: kept alive, not a member
            if ("heart_beat".equals(type)) conn.send(message);
            return;
        }
        Responder r = responder;
        String answer = r == null ? null : r.respond(conn, frame);
        if (sockets.contains(conn)) frames.add(frame);
        if (answer == null && "login_req".equals(type)) {
            answer = "{\"message_type\":\"login_res\",\"code\":0,\"session\":\"1\",\"started\":true,\"message_list\":[]}";
        } else if (answer == null && "heart_beat".equals(type)) {
            answer = message;
        }
        if (answer != null) {
            if (!answer.isEmpty()) conn.send(answer);
        } else {
            for (WebSocket s : sockets) if (s != conn && s.isOpen()) s.send(message);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Responder r = responder;
        if (sockets.remove(conn) && r != null) r.left(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
