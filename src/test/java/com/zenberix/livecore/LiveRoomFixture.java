package com.zenberix.livecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.context.OnLiveRoomListener;
import com.zenberix.livecore.launch.LPLaunchListener;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A local live platform for the live-core tests: a REST server (enterinfo answers the room, paths put in
 * {@link #answers} answer their body, everything else {"code":0,"data":{}}) and two socket servers (room,
 * chat) that record frames and answer login_req. The SDK's own deploy setting (LPConstants host lists)
 * points at 127.0.0.1.
 */
public class LiveRoomFixture extends ExternalResource {

    public HttpServer rest;
    public SignalServer room;
    public SignalServer chat;
    /** Path (as requested) → request body, in order. */
    public final List<String[]> requests = new CopyOnWriteArrayList<>();
    /** Path suffix → answer body. */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public volatile String engine = "XStream_SDK";
    public volatile String classData = "";
    public volatile String enterData = "";
    public final long serverSeconds = System.currentTimeMillis() / 1000;

    /** Records every frame and answers login_req with login_res. */
    public static class SignalServer extends WebSocketServer {
        public final List<JsonObject> frames = new CopyOnWriteArrayList<>();
        public final List<WebSocket> sockets = new CopyOnWriteArrayList<>();

        SignalServer() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        public boolean got(String type) {
            return count(type) > 0;
        }

        public int count(String type) {
            int n = 0;
            for (JsonObject f : frames) {
                if (type.equals(f.get("message_type").getAsString())) n++;
            }
            return n;
        }

        public JsonObject first(String type) {
            for (JsonObject f : frames) {
                if (type.equals(f.get("message_type").getAsString())) return f;
            }
            return null;
        }

        public void broadcastJson(String json) {
            for (WebSocket s : sockets) if (s.isOpen()) s.send(json);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            sockets.add(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
            frames.add(frame);
            if ("login_req".equals(frame.get("message_type").getAsString())) {
                conn.send("{\"message_type\":\"login_res\",\"code\":0,\"session\":\"1\",\"started\":true,\"message_list\":[]}");
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
        }
    }

    @Override
    protected void before() throws Throwable {
        room = new SignalServer();
        chat = new SignalServer();
        room.start();
        chat.start();
        rest = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rest.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(new String[]{path, read(exchange.getRequestBody())});
            String body = path.endsWith("/enterinfo") ? enterInfo() : "{\"code\":0,\"msg\":\"\",\"data\":{}}";
            for (Map.Entry<String, String> answer : answers.entrySet()) {
                if (path.endsWith(answer.getKey())) body = answer.getValue();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        rest.start();
        waitUntil(() -> room.getPort() > 0 && chat.getPort() > 0);
        for (int i = 0; i < 3; i++) {
            LPConstants.HOSTS_WEB[i] = url();
            LPConstants.QUICK_HOST_WEB[i] = url();
            LPConstants.QUICK_DNS_HOST_WEB[i] = url();
            LPConstants.ILIVE_HOST_WEB[i] = url();
        }
        LiveSDK.init(LPConstants.LPDeployType.Product);
    }

    @Override
    protected void after() {
        LiveSDK.templateType = LPConstants.ClassTemplateType.STANDARD;
        rest.stop(0);
        try {
            room.stop(100);
            chat.stop(100);
        } catch (InterruptedException ignored) {
        }
    }

    /** The REST server's base URL, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + rest.getAddress().getPort() + "/";
    }

    /** The body of the first request whose path ends with the suffix, or null. */
    public String request(String pathSuffix) {
        for (String[] r : requests) {
            if (r[0].endsWith(pathSuffix)) return r[1];
        }
        return null;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toString("ISO-8859-1");
    }

    /** The master info (room and chat server addresses) of enterinfo and web/getMasterInfo. */
    public String master() {
        return "{\"id\":1001,"
                + "\"room_server\":{\"url\":\"ws://127.0.0.1:" + room.getPort() + "\"},"
                + "\"chat_server\":{\"url\":\"ws://127.0.0.1:" + chat.getPort() + "\"},"
                + "\"proxy_room_server_list\":[],\"proxy_chat_server_list\":[],"
                + "\"uplink_server_list\":[],\"downlink_server_list\":[]}";
    }

    private String enterInfo() {
        return "{\"code\":0,\"msg\":\"\",\"data\":{"
                + "\"master\":" + master() + ","
                + "\"class_data\":{\"room_id\":123,\"title\":\"room\",\"room_engine_type\":\"" + engine + "\"" + classData + "},"
                + "\"partner_config\":{\"live_teacher_preferred_link_type\":\"UDP\"},"
                + "\"trtc_config\":{\"app_id\":\"1400000001\",\"token\":\"sig\"},"
                + "\"user_data\":{\"user_number\":\"u1\",\"user_name\":\"student\"},"
                + "\"timestamp\":" + serverSeconds + ","
                + "\"token\":\"tk\",\"enter_room_type\":\"0\",\"partner_id\":\"p1\"" + enterData + ","
                + "\"active_user_list\":{\"user_list\":[]}}}";
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        waitUntil(done, 15000);
    }

    public static void waitUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static class Launch implements LPLaunchListener {
        public volatile LiveRoom room;
        public volatile LPError error;

        @Override public void onItemStart(String msg) { }
        @Override public void onItemFinish(String msg) { }
        @Override public void onReconnectTimes(String msg, int times) { }
        @Override public void onLaunchSteps(int completeSteps, int totalSteps, String msg) { }
        @Override public void onLaunchError(LPError error, String msg) { this.error = error; }
        @Override public void onLaunchSuccess(LiveRoom liveRoom, String msg) { this.room = liveRoom; }
    }

    /** LiveSDK.enterRoom as user "7" (student) into room 123; returns the launched room. */
    public LiveRoom enter() throws InterruptedException {
        return enter(null, null);
    }

    public LiveRoom enter(String teamworkId, String groupId) throws InterruptedException {
        Launch launch = launch(123, "sign", teamworkId, groupId);
        assertEquals(null, launch.error);
        assertNotNull(launch.room);
        return launch.room;
    }

    /** LiveSDK.enterRoom as user "7" (student); returns once the launch succeeded or failed. */
    public Launch launch(long roomId, String sign, String teamworkId, String groupId) throws InterruptedException {
        Launch launch = new Launch();
        LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), roomId, "key", "7", "", LPConstants.LPUserType.Student,
                "student", sign, "", teamworkId, groupId, launch);
        waitUntil(() -> launch.room != null || launch.error != null);
        return launch;
    }

    /** Sets a room listener that records the codes of onError (and, like the live UI, asks 6 s between chat messages). */
    public static List<Long> errorCodes(LiveRoom liveRoom) {
        List<Long> codes = new CopyOnWriteArrayList<>();
        liveRoom.setOnLiveRoomListener((OnLiveRoomListener) Proxy.newProxyInstance(LiveRoomFixture.class.getClassLoader(),
                new Class<?>[]{OnLiveRoomListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onError")) codes.add(((LPError) args[0]).getCode());
                    if (method.getName().equals("getSendForbidTime")) return 6;
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0
                            : type == String.class ? "" : type == String[].class ? new String[0] : null;
                }));
        return codes;
    }
}
