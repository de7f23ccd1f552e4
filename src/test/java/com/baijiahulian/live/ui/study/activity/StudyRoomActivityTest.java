package com.baijiahulian.live.ui.study.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * LIVE-5: the study room, started with the extras every room activity takes ("roomId", "sign", "name",
 * "user", "room_param"), enters its room through StudyRoomView against local servers that the SDK's own
 * host settings point at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StudyRoomActivityTest {

    static class SignalServer extends WebSocketServer {
        final List<JsonObject> frames = new CopyOnWriteArrayList<>();
        final List<WebSocket> sockets = new CopyOnWriteArrayList<>();

        SignalServer() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        int count(String type) {
            int n = 0;
            for (JsonObject f : frames) if (type.equals(f.get("message_type").getAsString())) n++;
            return n;
        }

        void send(String json) {
            for (WebSocket s : sockets) if (s.isOpen()) s.send(json);
        }

        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { sockets.add(conn); }
        @Override public void onMessage(WebSocket conn, String message) {
            JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
            frames.add(frame);
            if ("login_req".equals(frame.get("message_type").getAsString())) {
                conn.send("{\"message_type\":\"login_res\",\"code\":0,\"session\":\"1\",\"started\":true,\"message_list\":[]}");
            }
        }
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
        @Override public void onError(WebSocket conn, Exception ex) { }
        @Override public void onStart() { }
    }

    private HttpServer rest;
    private final SignalServer room = new SignalServer();
    private final SignalServer chat = new SignalServer();
    private final List<String> restPaths = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        room.start();
        chat.start();
        rest = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rest.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            restPaths.add(path);
            String body = path.endsWith("/enterinfo") ? enterInfo() : "{\"code\":0,\"msg\":\"\",\"data\":{}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        rest.start();
        waitUntil(() -> room.getPort() > 0 && chat.getPort() > 0);
        String host = "http://127.0.0.1:" + rest.getAddress().getPort() + "/";
        for (int i = 0; i < 3; i++) {
            LPConstants.HOSTS_WEB[i] = host;
            LPConstants.QUICK_HOST_WEB[i] = host;
            LPConstants.QUICK_DNS_HOST_WEB[i] = host;
            LPConstants.ILIVE_HOST_WEB[i] = host;
        }
        LiveSDK.init(LPConstants.LPDeployType.Product);
    }

    @After
    public void tearDown() throws Exception {
        rest.stop(0);
        room.stop(100);
        chat.stop(100);
    }

    private String enterInfo() {
        return "{\"code\":0,\"msg\":\"\",\"data\":{"
                + "\"master\":{\"id\":1001,"
                + "\"room_server\":{\"url\":\"ws://127.0.0.1:" + room.getPort() + "\"},"
                + "\"chat_server\":{\"url\":\"ws://127.0.0.1:" + chat.getPort() + "\"},"
                + "\"proxy_room_server_list\":[],\"proxy_chat_server_list\":[],"
                + "\"uplink_server_list\":[],\"downlink_server_list\":[]},"
                + "\"class_data\":{\"room_id\":42,\"title\":\"room\",\"room_engine_type\":\"XStream_SDK\"},"
                + "\"partner_config\":{\"live_teacher_preferred_link_type\":\"UDP\"},"
                + "\"user_data\":{\"user_number\":\"1001\",\"user_name\":\"Ann\"},"
                + "\"timestamp\":" + System.currentTimeMillis() / 1000 + ","
                + "\"token\":\"tk\",\"enter_room_type\":\"0\",\"partner_id\":\"p1\","
                + "\"active_user_list\":{\"user_list\":[]}}}";
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        waitUntil(done, 15000);
    }

    static void waitUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void studyRoomEntersItsRoom() throws Exception {
        LiveSDKWithUI.LPRoomParam param = new LiveSDKWithUI.LPRoomParam();
        param.partnerId = "p1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyRoomActivity.class);
        intent.putExtra("roomId", 42L);
        intent.putExtra("sign", "sign");
        intent.putExtra("name", "Ann");
        intent.putExtra("user", new LiveSDKWithUI.LiveRoomUserModel("Ann", "", "1001", LPConstants.LPUserType.Student));
        intent.putExtra("room_param", param);
        ActivityController<StudyRoomActivity> controller = Robolectric.buildActivity(StudyRoomActivity.class, intent).setup();
        waitUntil(() -> room.count("login_req") > 0);
        assertTrue(restPaths.contains("/enterinfo"));
        assertEquals("42", room.frames.get(0).get("class_id").getAsString());
        assertTrue(!controller.get().isFinishing());
    }
}
