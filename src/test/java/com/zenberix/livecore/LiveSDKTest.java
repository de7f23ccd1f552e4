package com.zenberix.livecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.context.OnLiveRoomListener;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPShapeModel;
import com.zenberix.livecore.models.imodels.IMessageModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.zenberix.livecore.viewmodels.DocListVM;
import com.zenberix.livecore.viewmodels.QuizVM;
import com.zenberix.livecore.viewmodels.ShapeVM;
import com.zenberix.livecore.viewmodels.SurveyVM;
import com.zenberix.livecore.viewmodels.impl.LPDocListViewModel;
import com.zenberix.livecore.viewmodels.impl.LPQuizViewModel;
import com.zenberix.livecore.viewmodels.impl.LPShapeViewModel;
import com.zenberix.livecore.viewmodels.impl.LPSurveyViewModel;
import com.zenberix.livecore.wrapper.impl.trtc.LPTRTCPlayerImpl;
import com.zenberix.livecore.wrapper.impl.trtc.LPTRTCRecorderImpl;
import com.zenberix.livecore.wrapper.impl.vod.LPVodPlayerImpl;
import com.zenberix.livecore.wrapper.impl.xstream.LPXStreamPlayerImpl;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * CORE-1, CORE-3, CORE-4, CORE-5: LiveSDK.enterRoom runs the launch queue (network check, enterinfo on
 * the quick host, room server login) against a local REST server and a local room socket server, the
 * chat queue logs in to a local chat socket server, then chat, whisper and hands-up requests go out on
 * those sockets. The hosts are the SDK's own deploy setting (LPConstants host lists) pointed at
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveSDKTest {

    private HttpServer rest;
    private SignalServer room;
    private SignalServer chat;
    private final List<String> restPaths = new CopyOnWriteArrayList<>();
    private volatile String engine = "XStream_SDK";
    private volatile String classData = "";
    private final long serverSeconds = System.currentTimeMillis() / 1000;

    /** Records every frame and answers login_req with login_res. */
    static class SignalServer extends WebSocketServer {
        final List<JsonObject> frames = new CopyOnWriteArrayList<>();
        final List<WebSocket> sockets = new CopyOnWriteArrayList<>();

        SignalServer() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        boolean got(String type) {
            return count(type) > 0;
        }

        int count(String type) {
            int n = 0;
            for (JsonObject f : frames) {
                if (type.equals(f.get("message_type").getAsString())) n++;
            }
            return n;
        }

        JsonObject first(String type) {
            for (JsonObject f : frames) {
                if (type.equals(f.get("message_type").getAsString())) return f;
            }
            return null;
        }

        void broadcastJson(String json) {
            for (WebSocket s : sockets) s.send(json);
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
                conn.send("{\"message_type\":\"login_res\",\"code\":0,\"session\":\"s1\",\"started\":true,\"message_list\":[]}");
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

    @Before
    public void setUp() throws Exception {
        room = new SignalServer();
        chat = new SignalServer();
        room.start();
        chat.start();
        rest = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rest.createContext("/", exchange -> {
            restPaths.add(exchange.getRequestURI().getPath());
            String body = exchange.getRequestURI().getPath().endsWith("/enterinfo")
                    ? enterInfo() : "{\"code\":0,\"msg\":\"\",\"data\":{}}";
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
                + "\"class_data\":{\"room_id\":123,\"title\":\"room\",\"room_engine_type\":\"" + engine + "\"" + classData + "},"
                + "\"partner_config\":{\"live_teacher_preferred_link_type\":\"UDP\"},"
                + "\"trtc_config\":{\"app_id\":\"1400000001\",\"token\":\"sig\"},"
                + "\"user_data\":{\"user_number\":\"u1\",\"user_name\":\"student\"},"
                + "\"timestamp\":" + serverSeconds + ","
                + "\"token\":\"tk\",\"enter_room_type\":\"0\",\"partner_id\":\"p1\","
                + "\"active_user_list\":{\"user_list\":[]}}}";
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        waitUntil(done, 15000);
    }

    private static void waitUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static class Launch implements LPLaunchListener {
        volatile LiveRoom room;
        volatile LPError error;

        @Override public void onItemStart(String msg) { }
        @Override public void onItemFinish(String msg) { }
        @Override public void onReconnectTimes(String msg, int times) { }
        @Override public void onLaunchSteps(int completeSteps, int totalSteps, String msg) { }
        @Override public void onLaunchError(LPError error, String msg) { this.error = error; }
        @Override public void onLaunchSuccess(LiveRoom liveRoom, String msg) { this.room = liveRoom; }
    }

    private LiveRoom enter() throws InterruptedException {
        Launch launch = new Launch();
        LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), 123, "key", "7", "", LPConstants.LPUserType.Student,
                "student", "sign", "", launch);
        waitUntil(() -> launch.room != null || launch.error != null);
        assertEquals(null, launch.error);
        assertNotNull(launch.room);
        return launch.room;
    }

    @Test
    public void entersRoomThroughLaunchQueueAndChats() throws Exception {
        LiveRoom liveRoom = enter();
        assertTrue(liveRoom.getPlayer() instanceof LPXStreamPlayerImpl);
        assertTrue(restPaths.contains("/enterinfo"));
        JsonObject login = room.first("login_req");
        assertEquals("tk", login.get("token").getAsString());
        assertEquals("123", login.get("class_id").getAsString());

        // CORE-3: the chat view model logs in to the chat server, sends the text, and a received
        // message reaches it
        List<IMessageModel> received = new CopyOnWriteArrayList<>();
        liveRoom.getChatVM().getObservableOfReceiveMessage().subscribe(received::add);
        waitUntil(() -> chat.got("login_req"));
        assertEquals("tk", chat.first("login_req").get("token").getAsString());
        liveRoom.getChatVM().sendMessage("hello");
        waitUntil(() -> chat.got("message_send"));
        assertEquals("hello", chat.first("message_send").get("content").getAsString());
        chat.broadcastJson("{\"message_type\":\"message_receive\",\"id\":\"m1\",\"content\":\"hi all\","
                + "\"from\":{\"id\":\"9\",\"number\":\"t9\",\"name\":\"teacher\",\"type\":\"1\"}}");
        waitUntil(() -> received.stream().anyMatch(m -> "hi all".equals(m.getContent())));
        assertTrue(received.stream().anyMatch(m -> "hi all".equals(m.getContent())));

        // CORE-4: a whisper to the teacher goes out as message_whisper_send
        LPUserModel teacher = new LPUserModel();
        teacher.userId = "9";
        teacher.number = "t9";
        liveRoom.getChatVM().sendMessage("psst", teacher);
        waitUntil(() -> chat.got("message_whisper_send"));
        assertEquals("9", chat.first("message_whisper_send").getAsJsonObject("to").get("id").getAsString());

        // CORE-5: a mic-rolling (microll) apply goes to the room server from this user
        liveRoom.getSpeakQueueVM().requestMicrollApply(1);
        waitUntil(() -> room.got("microll_apply_req"));
        JsonObject apply = room.first("microll_apply_req");
        assertEquals(1, apply.get("continuation").getAsInt());
        assertEquals("u1", apply.getAsJsonObject("from").get("number").getAsString());
    }

    /** CORE-6: the room's room_engine_type picks the AV engine; a TRTC room plays and publishes through TRTC. */
    @Test
    public void roomEngineTypePicksTheAvEngine() throws Exception {
        engine = "TRTC_SDK";
        LiveRoom liveRoom = enter();
        assertTrue(liveRoom.getPlayer() instanceof LPTRTCPlayerImpl);
        assertTrue(liveRoom.getRecorder() instanceof LPTRTCRecorderImpl);
    }

    /**
     * CORE-2: when the room server connection drops, a MENTORING room runs its reconnect queue: it logs in
     * to the room server again and tells the room listener (code -1) that it is back.
     */
    @Test
    public void droppedRoomConnectionReconnectsAndLogsInAgain() throws Exception {
        LiveRoom liveRoom = enter();
        List<Long> codes = new CopyOnWriteArrayList<>();
        liveRoom.setOnLiveRoomListener((OnLiveRoomListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnLiveRoomListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onError")) codes.add(((LPError) args[0]).getCode());
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0
                            : type == String.class ? "" : type == String[].class ? new String[0] : null;
                }));
        LiveSDK.templateType = LPConstants.ClassTemplateType.MENTORING;
        try {
            for (WebSocket socket : room.sockets) socket.closeConnection(1006, "dropped");
            waitUntil(() -> room.count("login_req") >= 2 && codes.contains(-1L), 30000);
            assertEquals(2, room.count("login_req"));
            assertTrue(codes.contains(-1L));
        } finally {
            LiveSDK.templateType = LPConstants.ClassTemplateType.STANDARD;
        }
    }

    /**
     * CORE-7: a pseudo-live (VOD_SDK) room plays the recording and fakes the teacher: class start with a
     * teacher at start_time_ts (2 s after the server time of enterinfo), class end one video length (10 s)
     * later.
     */
    @Test
    public void pseudoLiveRoomFakesTheTeacherAtStartTime() throws Exception {
        engine = "VOD_SDK";
        String url = "http://127.0.0.1:" + rest.getAddress().getPort() + "/";
        classData = ",\"start_time_ts\":" + (serverSeconds * 1000 + 2000) + ",\"playback_info\":{\"signal\":\"" + url + "signal\","
                + "\"video_info\":{\"cdn_list\":[{\"cdn\":\"local\",\"url\":\"" + url + "video.mp4\"}],"
                + "\"meta\":{\"duration\":10,\"width\":640,\"height\":360,\"definition\":\"high\"}}}";
        LiveRoom liveRoom = enter();
        assertTrue(liveRoom.getPlayer() instanceof LPVodPlayerImpl);
        List<String> events = new CopyOnWriteArrayList<>();
        liveRoom.getObservableOfClassStart().subscribe(e -> events.add("start"));
        liveRoom.getObservableOfClassEnd().subscribe(e -> events.add("end"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(Arrays.asList("start"), events);
        assertNotNull(liveRoom.getTeacherUser());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("start", "end"), events);
    }

    /** The room's own SDK context, on which the doc, shape, quiz and survey view models run. */
    private static LPSDKContext sdkContext(LiveRoom liveRoom) throws Exception {
        Field field = liveRoom.getClass().getDeclaredField("sdkContext");
        field.setAccessible(true);
        return (LPSDKContext) field.get(liveRoom);
    }

    /**
     * CORE-8: the doc list view model asks for the documents, turns doc_all / doc_add into one flat
     * page list (a 3-page document adds 3 pages after the board) and follows page_change; the shape
     * view model hands a shape_add of the room to its receiver and sends the user's own shape.
     */
    @Test
    public void documentsPagesAndShapesReachTheViewModels() throws Exception {
        LPSDKContext context = sdkContext(enter());
        DocListVM docs = new LPDocListViewModel(context);
        waitUntil(() -> room.got("doc_all_req"));
        room.broadcastJson("{\"message_type\":\"doc_all_res\",\"doc_id\":\"0\",\"page\":0,\"doc_list\":[{\"id\":\"0\","
                + "\"name\":\"board\",\"page_info\":{\"is_doc\":false,\"total_pages\":1,\"width\":800,\"height\":600,"
                + "\"url\":\"http://127.0.0.1/board.png\"}}]}");
        room.broadcastJson("{\"message_type\":\"doc_add\",\"doc\":{\"id\":\"d1\",\"name\":\"slides\",\"page_info\":{"
                + "\"is_doc\":true,\"total_pages\":3,\"width\":800,\"height\":600,\"url_prefix\":\"http://127.0.0.1/d1\"}}}");
        waitUntil(() -> docs.getDocList().size() == 4);
        assertEquals(4, docs.getDocList().size());
        assertEquals("http://127.0.0.1/d1_2.png", docs.getDocList().get(2).url);
        assertEquals(2, docs.getDocumentList().size());
        room.broadcastJson("{\"message_type\":\"page_change\",\"doc_id\":\"d1\",\"page\":2}");
        waitUntil(() -> docs.getDocPageIndex() == 3);
        assertEquals(3, docs.getDocPageIndex());

        List<LPResRoomShapeSingleModel> shapes = new CopyOnWriteArrayList<>();
        ShapeVM shapeVM = new LPShapeViewModel(context, docs, new ShapeVM.LPShapeReceiverListener() {
            @Override public void updateShapeInfo(LPResRoomShapeSingleModel shapeModel) { shapes.add(shapeModel); }
            @Override public void updateShape(LPResRoomShapeMultipleModel multipleModel) { }
            @Override public void deleteAllShape() { }
            @Override public void deleteShape(int page, String id) { }
            @Override public void drawAllShape(LPResRoomShapeMultipleModel multipleModel) { }
            @Override public void notifyPPTBoardStatus(boolean isEmpty) { }
        });
        shapeVM.start();
        room.broadcastJson("{\"message_type\":\"shape_add\",\"doc_id\":\"d1\",\"page\":2,\"shape\":{\"id\":\"s1\","
                + "\"number\":\"n1\",\"name\":\"Rect\",\"x\":\"0.1\",\"y\":\"0.1\",\"width\":\"0.5\",\"height\":\"0.5\"}}");
        waitUntil(() -> !shapes.isEmpty());
        assertEquals("s1", shapes.get(0).shape.id);
        assertEquals(LPConstants.ShapeType.Rect, shapes.get(0).shape.name);

        LPResRoomShapeSingleModel mine = new LPResRoomShapeSingleModel();
        mine.docId = "d1";
        mine.page = 2;
        mine.shape = new LPShapeModel();
        mine.shape.number = "n2";
        mine.shape.name = LPConstants.ShapeType.Doodle;
        shapeVM.requestShapeAdd(mine);
        waitUntil(() -> room.got("shape_add_trigger"));
        assertEquals("d1", room.first("shape_add_trigger").get("doc_id").getAsString());
    }

    /**
     * CORE-10: a quiz started by the room reaches the quiz view model and the answer goes back as
     * quiz_submit; a survey answer goes out as survey_answer_send with the chosen options.
     */
    @Test
    public void quizSubmitAndSurveyAnswerGoToTheRoomServer() throws Exception {
        LPSDKContext context = sdkContext(enter());
        QuizVM quiz = new LPQuizViewModel(context);
        List<LPJsonModel> started = new CopyOnWriteArrayList<>();
        quiz.getObservableOfQuizStart().subscribe(started::add);
        room.broadcastJson("{\"message_type\":\"quiz_start\",\"quiz_id\":\"q1\"}");
        waitUntil(() -> !started.isEmpty());
        assertEquals("q1", started.get(0).data.get("quiz_id").getAsString());
        quiz.sendSubmit("{\"message_type\":\"quiz_submit\",\"quiz_id\":\"q1\",\"solution\":{\"1\":\"A\"}}");
        waitUntil(() -> room.got("quiz_submit"));
        assertEquals("A", room.first("quiz_submit").getAsJsonObject("solution").get("1").getAsString());

        SurveyVM survey = new LPSurveyViewModel(context);
        survey.sendAnswer(7, "student", "", Collections.singletonList("B"), 1);
        waitUntil(() -> room.got("survey_answer_send"));
        JsonObject answer = room.first("survey_answer_send").getAsJsonObject("survey_list");
        assertEquals(7, answer.get("id").getAsInt());
        assertEquals("B", answer.getAsJsonArray("options").get(0).getAsString());
    }
}
