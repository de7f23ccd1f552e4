package com.zenberix.livecore.context;

import static com.zenberix.livecore.LiveRooms.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveRooms;
import com.zenberix.livecore.models.LPDotInfo;
import com.zenberix.livecore.models.LPFeedbackInfo;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPShortResult;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;
import com.zenberix.livecore.viewmodels.OnlineUserVM;
import com.zenberix.log.Constants;
import com.zenberix.log.DeployType;
import com.zenberix.log.ZenbeRixFileLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Room-state events, teacher commands, REST side jobs and the room's file
 * log and its upload, through a room entered with LiveSDK.enterRoom against the stand-in live platform.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveRoomImplTest {

    private final StandInBackend backend = StandIn.start();

    private void command(String data) {
        backend.room.send("{\"message_type\":\"command_receive\",\"from\":\"t9\",\"to\":\"7\",\"data\":" + data + "}");
    }

    /**
     * The runtime_info_req frame is answered to its sender with the room's runtime info, link_info_req with
     * its link info,
     * user_media_control_trigger turns the student's microphone on (publishing it) and off, logout kicks
     * the student out (-21).
     */
    @Test
    public void teacherCommandsAreAnsweredAndObeyed() throws Exception {
        backend.live.room(123).getAsJsonObject("class_data").addProperty("room_engine_type", "TRTC_SDK");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
        List<Long> codes = LiveRooms.errorCodes(liveRoom);

        command("{\"command_type\":\"runtime_info_req\"}");
        waitUntil(() -> backend.room.got("command_send_result"));
        JsonObject reply = backend.room.first("command_send_result");
        assertEquals("t9", reply.get("to").getAsString());
        assertEquals("runtime_info_res", reply.getAsJsonObject("data").get("command_type").getAsString());
        assertTrue(reply.getAsJsonObject("data").getAsJsonObject("runtime_info").has("room_server"));
        command("{\"command_type\":\"link_info_req\"}");
        waitUntil(() -> backend.room.count("command_send_result") >= 2);
        assertEquals("link_info_res", backend.room.frames.stream().filter(f -> "command_send_result".equals(f.get("message_type").getAsString()))
                .skip(1).findFirst().get().getAsJsonObject("data").get("command_type").getAsString());

        command("{\"command_type\":\"user_media_control_trigger\",\"audio_on\":true}");
        waitUntil(() -> backend.room.got("media_publish_trigger"));
        assertTrue(liveRoom.getRecorder().isAudioAttached());
        assertTrue(backend.room.first("media_publish_trigger").get("audio_on").getAsBoolean());
        command("{\"command_type\":\"user_media_control_trigger\",\"audio_on\":false}");
        waitUntil(() -> !liveRoom.getRecorder().isAudioAttached());
        assertFalse(liveRoom.getRecorder().isAudioAttached());

        command("{\"command_type\":\"logout\"}");
        waitUntil(() -> codes.contains(-21L));
        assertTrue(codes.contains(-21L));
    }

    /**
     * The upload_log command and the room's file log: the room writes its log lines to the day's file, and an
     * upload_log command zips the log folder and posts it to the log server (the logger's PROD server,
     * pointed at the stand-in).
     */
    @Test
    public void uploadLogCommandPostsTheRoomLog() throws Exception {
        // A logger another test left running writes to that test's folder: let it finish first.
        ZenbeRixFileLogger.getInstance().stop();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("LogWriterThread")) t.join(6000);
        }
        ZenbeRixFileLogger.getInstance().init(RuntimeEnvironment.getApplication(), "123", "333");
        ZenbeRixFileLogger.getInstance().setEnvironment(DeployType.TEST); // the log servers of the Test deploy type
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);

        try {
            command("{\"command_type\":\"upload_log\"}");
            waitUntil(() -> backend.last("openapi/doc/uploadLogFile") != null);
            String body = backend.last("openapi/doc/uploadLogFile").body;
            assertTrue(body.contains("name=\"Filedata\""));
            byte[] bytes = backend.last("openapi/doc/uploadLogFile").bytes;
            int zipStart = new String(bytes, "ISO-8859-1").indexOf("PK\u0003\u0004");
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes, zipStart, bytes.length - zipStart));
            String log = null;
            String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + ".log";
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (e.getName().endsWith(day)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = zip.read(buf)) > 0; ) out.write(buf, 0, n);
                    log = out.toString("UTF-8");
                }
            }
            assertTrue(log, log != null && log.contains("LiveRoomImpl: enter room : 123"));
        } finally {
            liveRoom.quitRoom();
        }
    }

    /**
     * Class start, an announcement change, the teacher forbidding all chat, the teacher coming in
     * and going out, and a login conflict (-12) reach the room's observables and listener.
     */
    @Test
    public void roomStateEventsReachTheRoom() throws Exception {
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
        List<Long> codes = LiveRooms.errorCodes(liveRoom);
        List<Object> events = new CopyOnWriteArrayList<>();
        liveRoom.getObservableOfClassStart().subscribe(events::add);
        liveRoom.getObservableOfAnnouncementChange().subscribe(events::add);
        liveRoom.getObservableOfForbidAllChatStatus().subscribe(events::add);

        backend.room.send("{\"message_type\":\"class_start\"}");
        backend.room.send("{\"message_type\":\"notice_change\",\"content\":\"exam at 9\",\"link\":\"\"}");
        backend.room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"forbid_all_change\",\"value\":{\"forbidAll\":1}}");
        waitUntil(() -> events.size() >= 3);
        assertTrue(events.contains("EMITTER_NULL"));
        assertTrue(events.contains(Boolean.TRUE));
        assertTrue(events.stream().anyMatch(e -> e instanceof IAnnouncementModel
                && "exam at 9".equals(((IAnnouncementModel) e).getContent())));

        backend.room.send("{\"message_type\":\"user_in\",\"user\":{\"id\":\"9\",\"number\":\"t9\",\"name\":\"teacher\",\"type\":\"1\"}}");
        waitUntil(() -> liveRoom.getTeacherUser() != null);
        assertEquals("t9", liveRoom.getTeacherUser().getNumber());
        backend.room.send("{\"message_type\":\"user_out\",\"user_id\":\"9\"}");
        waitUntil(() -> liveRoom.getTeacherUser() == null);
        assertNull(liveRoom.getTeacherUser());

        backend.room.send("{\"message_type\":\"login_conflict\"}");
        waitUntil(() -> codes.contains(-12L));
        assertTrue(codes.contains(-12L));
    }

    /**
     * Room switch: in a child room, the teacher's class_switch moves the student to the parent room:
     * after switchRoom (master info again) the room server is logged in with the parent room's id and token.
     */
    @Test
    public void classSwitchLogsInToTheParentRoom() throws Exception {
        backend.live.room(123).add("parent_room_enter_info", JsonParser.parseString("{\"user_data\":{\"user_number\":\"u1\","
                + "\"user_name\":\"student\",\"user_role\":\"0\",\"token\":\"ptk\",\"group_id\":2},\"class_data\":{\"room_id\":456,"
                + "\"title\":\"parent\",\"room_engine_type\":\"XStream_SDK\"}}"));
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
        List<String> switches = new CopyOnWriteArrayList<>();
        liveRoom.getObservableOfClassSwitch().subscribe(switches::add);
        backend.room.send("{\"message_type\":\"class_switch\"}");
        waitUntil(() -> !switches.isEmpty());

        LiveRooms.Launch launch = new LiveRooms.Launch();
        liveRoom.switchRoom(launch);
        waitUntil(() -> launch.room != null || launch.error != null);
        assertNull(launch.error);
        JsonObject login = backend.room.frames.stream().filter(f -> "login_req".equals(f.get("message_type").getAsString()))
                .skip(1).findFirst().get();
        assertEquals("456", login.get("class_id").getAsString());
        assertEquals("ptk", login.get("token").getAsString());
    }

    /**
     * The group map is asked of the web server for the room and read from group_info; a refusal
     * (code ≠ 0) reaches the caller as an LPException with the server's code; the quick-reply expressions
     * come from the quick host's expression list; a mark dot and a feedback go to the dot and misc hosts of the
     * Test deploy type with the room's partner and the user's number.
     */
    @Test
    public void restSideJobsGoToTheWebServer() throws Exception {
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
        List<Object> results = new CopyOnWriteArrayList<>();
        liveRoom.requestGroupMap("123").subscribe(results::add, results::add);
        waitUntil(() -> !results.isEmpty());
        assertEquals("3", ((LPGroupMapModel) results.get(0)).groupInfo.get("s1"));
        assertEquals("room_id=123", backend.last("room/getGroupIdMap").body);

        backend.answer("room/getGroupIdMap", 200, "{\"code\":4001,\"msg\":\"no groups\",\"data\":{}}");
        results.clear();
        liveRoom.requestGroupMap("123").subscribe(results::add, results::add);
        waitUntil(() -> !results.isEmpty());
        assertEquals(4001, ((LPException) results.get(0)).getErrorCode());

        liveRoom.requestExpression("p1", 2);
        waitUntil(() -> liveRoom.getQuickReplyExpression() != null && !liveRoom.getQuickReplyExpression().isEmpty());
        assertEquals("OK!", liveRoom.getQuickReplyExpression().get(0).text);

        LPDotInfo dot = new LPDotInfo();
        dot.roomId = 123;
        dot.userNumber = "u1";
        dot.title = "重点";
        results.clear();
        liveRoom.setLiveDotInfo(dot).subscribe(results::add, results::add);
        LPFeedbackInfo feedback = new LPFeedbackInfo();
        feedback.content = "画面一直黑屏";
        liveRoom.submitFeedback(feedback).subscribe(results::add, results::add);
        waitUntil(() -> results.size() == 2);
        assertEquals(0, ((LPShortResult) results.get(0)).errNo);
        assertEquals(0, ((LPShortResult) results.get(1)).errNo);
        assertEquals("test-dot.liveclass.example", backend.last("/dot/setLiveDotInfo").headers.get("Host").get(0));
        JsonObject posted = JsonParser.parseString(backend.last("/dot/setLiveDotInfo").body).getAsJsonObject();
        assertEquals("重点", posted.get("title").getAsString());
        assertEquals("p1", posted.get("partnerId").getAsString());
        assertEquals("test-misc.liveclass.example", backend.last("/feedback/submit").headers.get("Host").get(0));
        posted = backend.playback.data.getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("画面一直黑屏", posted.get("content").getAsString());
        assertEquals("u1", posted.get("userNumber").getAsString());
    }

    /**
     * A timer_sync broadcast whose value is not an object is dropped; the broadcasts after it still
     * reach the room.
     */
    @Test
    public void broadcastsGoOnAfterATimerSyncWithoutAnObject() throws Exception {
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
        List<Boolean> forbidAll = new CopyOnWriteArrayList<>();
        liveRoom.getObservableOfForbidAllChatStatus().subscribe(forbidAll::add);

        backend.room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"timer_sync\",\"value\":\"60\"}");
        backend.room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"forbid_all_change\",\"value\":{\"forbidAll\":1}}");
        waitUntil(() -> forbidAll.contains(true));
        assertTrue(forbidAll.contains(true));
    }

    /**
     * The online users of a room whose first user page is empty: a student who then comes in is
     * listed on the next page and found among the online users.
     */
    @Test
    public void onlineUsersFillAfterAnEmptyFirstPage() throws Exception {
        backend.live.room(123).add("users", new JsonArray());
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
        OnlineUserVM onlineUsers = liveRoom.getOnlineUserVM();
        waitUntil(() -> backend.room.got("user_more_req"));
        waitUntil(() -> false, 1000); // the empty first page is handled

        backend.live.room(123).getAsJsonArray("users").add(JsonParser.parseString(
                "{\"id\":\"41\",\"number\":\"s41\",\"name\":\"student\",\"type\":0,\"status\":0}"));
        onlineUsers.loadMoreUser();
        waitUntil(() -> onlineUsers.getUserByUserNumber("s41") != null);
        assertNotNull(onlineUsers.getUserByUserNumber("s41"));
    }
}
