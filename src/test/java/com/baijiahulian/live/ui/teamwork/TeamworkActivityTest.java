package com.baijiahulian.live.ui.teamwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.newlive.widget.LoginConflictDialog;
import com.baijiahulian.live.ui.utils.TimeUtils;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * LIVE-3: the small-class room, started as LiveSDKWithUI.enterSmallClass starts it, enters the class
 * room, then moves into the group (teamwork) room after check-in and grouping, against local servers
 * that the SDK's own host settings point at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeamworkActivityTest {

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
    /** Path suffix → answer; other paths answer {"code":0,"data":{}}. */
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        room.start();
        chat.start();
        rest = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rest.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            restPaths.add(path);
            String body = path.endsWith("/enterinfo") ? enterInfo() : "{\"code\":0,\"msg\":\"\",\"data\":{}}";
            for (Map.Entry<String, String> a : answers.entrySet()) if (path.endsWith(a.getKey())) body = a.getValue();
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

    private final LiveSDKWithUI.LPRoomParam param = new LiveSDKWithUI.LPRoomParam();

    private ActivityController<TeamworkActivity> enterSmallClass() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        param.partnerId = "p1";
        param.lPExtraInfo = new LiveSDKWithUI.LPExtraInfo();
        param.lPExtraInfo.lessonNumber = "LN1";
        param.bigRoomNumber = "B42";
        LiveSDKWithUI.enterSmallClass(host, 42L, "sign", new LiveSDKWithUI.LiveRoomUserModel("Ann", "", "1001",
                LPConstants.LPUserType.Student), param, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(TeamworkActivity.class, intent).setup();
    }

    private boolean requested(String pathEnd) {
        return restPaths.stream().anyMatch(p -> p.endsWith(pathEnd));
    }

    private static Object content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Enters the small class and waits until the group (teamwork) room has logged in too. */
    private ActivityController<TeamworkActivity> enterGroupRoom() throws InterruptedException {
        answers.put("/avatar/checkInfo", "{\"code\":0,\"data\":{\"isLate\":0,\"isCheckIn\":0}}");
        answers.put("/avatar/studentGrouping", "{\"code\":0,\"data\":{\"isDisplayAnimation\":0,"
                + "\"attendanceStudentInfoList\":[],\"avatarTeamInfoList\":[],"
                + "\"userTeamInfo\":{\"avatarLegionNumber\":\"L7\",\"avatarTeamNumber\":\"T3\"}}}");
        ActivityController<TeamworkActivity> controller = enterSmallClass();
        waitUntil(() -> content(controller.get()) instanceof TeamworkView && room.count("login_req") > 1);
        return controller;
    }

    @Test
    public void smallClassEntersTheClassRoomThenItsGroupRoom() throws Exception {
        ActivityController<TeamworkActivity> controller = enterGroupRoom();
        assertEquals("42", room.frames.get(0).get("class_id").getAsString());
        assertTrue(restPaths.toString(), requested("/avatar/studentGrouping"));
        assertTrue(content(controller.get()) instanceof TeamworkView);
        assertEquals(LPConstants.ClassTemplateType.TEAMWORK, LiveSDK.templateType);
        assertTrue(room.count("login_req") > 1);
    }

    /** Grouping that keeps failing is asked 5 times, then the student is put back into the class room. */
    @Test
    public void failingGroupingFallsBackToTheClassRoom() throws Exception {
        answers.put("/avatar/checkInfo", "{\"code\":0,\"data\":{\"isLate\":0,\"isCheckIn\":0}}");
        answers.put("/avatar/studentGrouping", "{\"code\":500,\"error_info\":\"busy\"}");
        enterSmallClass();
        waitUntil(() -> room.count("login_req") > 1);
        assertEquals(5, restPaths.stream().filter(p -> p.endsWith("/avatar/studentGrouping")).count());
        assertEquals(LPConstants.ClassTemplateType.STANDARD, LiveSDK.templateType);
    }

    /** The teacher's auto switch reaches a group room that allows it: it tells the student it moves on. */
    @Test
    public void autoSwitchSignalInTheGroupRoomAnnouncesTheNextLesson() throws Exception {
        param.isAutoSwitchRoom = true;
        enterGroupRoom();
        room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"auto_switch_room\",\"value\":\"1\"}");
        waitUntil(() -> ShadowToast.showedCustomToast("正在切换至下一节课，请稍等...", R.id.toast_textview));
        assertTrue(ShadowToast.showedCustomToast("正在切换至下一节课，请稍等...", R.id.toast_textview));
    }

    /** LIVE-17 in the group room: the teacher's timer starts the alarm clock's count-down; action 0 stops it. */
    @Test
    public void teacherTimerCountsDownInTheGroupRoom() throws Exception {
        ActivityController<TeamworkActivity> controller = enterGroupRoom();
        room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"timer_sync\",\"value\":{\"action\":1,\"duration\":60}}");
        BooleanSupplier shows59 = () -> {
            TextView clock = controller.get().findViewById(R.id.live_room_alarm_clock_text);
            return clock != null && TimeUtils.sec2Time(59).equals(clock.getText().toString());
        };
        waitUntil(shows59);
        assertTrue(shows59.getAsBoolean());
        room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"timer_sync\",\"value\":{\"action\":0}}");
        waitUntil(() -> false, 1500);
        assertTrue(shows59.getAsBoolean());
    }

    /** A login elsewhere shows the conflict dialog; its OK leaves the room activity. */
    @Test
    public void loginConflictInTheGroupRoomExitsTheRoom() throws Exception {
        ActivityController<TeamworkActivity> controller = enterGroupRoom();
        room.send("{\"message_type\":\"login_conflict\"}");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginConflictDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginConflictDialog);
        assertTrue(!controller.get().isFinishing());
        dialog.findViewById(R.id.live_login_conflict_dialog_ok).performClick();
        assertTrue(controller.get().isFinishing());
    }

    /** An update of an interactive quiz asks for the group PK ranking of that quiz 3 s later. */
    @Test
    public void quizUpdateInTheGroupRoomAsksForThePkRankingLater() throws Exception {
        enterGroupRoom();
        room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"iframe_operation_interactiveQuiz\","
                + "\"value\":{\"operation\":\"update\",\"data\":{\"coursewareOpenRecordNumber\":\"Q9\"}}}");
        waitUntil(() -> false, 1000);
        assertTrue(!requested("/avatar/pkRankList"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> requested("/avatar/pkRankList"));
        assertTrue(restPaths.toString(), requested("/avatar/pkRankList"));
    }
}
