package com.zenberix.livecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenberix.livecore.LiveRooms.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPShapeModel;
import com.zenberix.livecore.models.LPWhisperMessageModel;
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
import com.zenberix.livecore.wrapper.impl.LPPlayerView;
import com.zenberix.livecore.wrapper.impl.trtc.LPTRTCPlayerImpl;
import com.zenberix.livecore.wrapper.impl.trtc.LPTRTCRecorderImpl;
import com.zenberix.livecore.wrapper.impl.vod.LPVodPlayerImpl;
import com.zenberix.livecore.wrapper.impl.xstream.LPXStreamPlayerImpl;

import org.java_websocket.WebSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LiveSDK.enterRoom runs the launch queue (network check, enterinfo on
 * the quick host, room server login) against the stand-in live platform, the chat queue logs in to its chat
 * socket server, then chat, whisper and hands-up requests go out on those sockets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveSDKTest {

    private final StandInBackend backend = StandIn.start();

    @Test
    public void entersRoomThroughLaunchQueueAndChats() throws Exception {
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
        assertTrue(liveRoom.getPlayer() instanceof LPXStreamPlayerImpl);
        assertNotNull(backend.last("/enterinfo"));
        JsonObject login = backend.room.first("login_req");
        assertEquals(backend.live.tokens.get(0), login.get("token").getAsString());
        assertEquals("123", login.get("class_id").getAsString());

        // The chat view model logs in to the chat server, sends the text, and a received
        // message reaches it
        List<IMessageModel> received = new CopyOnWriteArrayList<>();
        liveRoom.getChatVM().getObservableOfReceiveMessage().subscribe(received::add);
        waitUntil(() -> backend.chat.got("login_req"));
        assertEquals(backend.live.tokens.get(0), backend.chat.first("login_req").get("token").getAsString());
        liveRoom.getChatVM().sendMessage("hello");
        waitUntil(() -> backend.chat.got("message_send"));
        assertEquals("hello", backend.chat.first("message_send").get("content").getAsString());
        backend.chat.send("{\"message_type\":\"message_receive\",\"id\":\"m1\",\"content\":\"hi all\","
                + "\"from\":{\"id\":\"9\",\"number\":\"t9\",\"name\":\"teacher\",\"type\":\"1\"}}");
        waitUntil(() -> received.stream().anyMatch(m -> "hi all".equals(m.getContent())));
        assertTrue(received.stream().anyMatch(m -> "hi all".equals(m.getContent())));

        // A whisper to the teacher goes out as message_whisper_send
        LPUserModel teacher = new LPUserModel();
        teacher.userId = "9";
        teacher.number = "t9";
        liveRoom.getChatVM().sendMessage("psst", teacher);
        waitUntil(() -> backend.chat.got("message_whisper_send"));
        assertEquals("9", backend.chat.first("message_whisper_send").getAsJsonObject("to").get("id").getAsString());
        // and the teacher's answer (message_whisper_receive) reaches the whisper observable
        List<LPWhisperMessageModel> whispers = new CopyOnWriteArrayList<>();
        liveRoom.getChatVM().getObservableOfWhisperMessage().subscribe(whispers::add);
        backend.chat.send("{\"message_type\":\"message_whisper_receive\",\"wspid\":\"w1\",\"content\":\"see me\","
                + "\"from\":{\"id\":\"9\",\"number\":\"t9\"},\"to\":{\"id\":\"1001\",\"number\":\"u1\"}}");
        waitUntil(() -> !whispers.isEmpty());
        assertEquals("see me", whispers.get(0).getContent());
        assertEquals("t9", whispers.get(0).getFrom().getNumber());

        // A mic-rolling (microll) apply goes to the room server from this user
        liveRoom.getSpeakQueueVM().requestMicrollApply(1);
        waitUntil(() -> backend.room.got("microll_apply_req"));
        JsonObject apply = backend.room.first("microll_apply_req");
        assertEquals(1, apply.get("continuation").getAsInt());
        assertEquals("u1", apply.getAsJsonObject("from").get("number").getAsString());
    }

    /**
     * Bad arguments (negative room id, no sign, a teamwork room without its ids) are refused
     * before any request; an unreachable DCDN host falls back to the quick host; a refusal of enterinfo
     * ends the launch with the server's code.
     */
    @Test
    public void launchRefusesBadArgumentsFallsBackAndReportsRefusal() throws Exception {
        assertEquals(LPError.CODE_ERROR_INVALID_PARAMS, LiveRooms.launch(-1, "sign", null, null).error.getCode());
        assertEquals(LPError.CODE_ERROR_INVALID_PARAMS, LiveRooms.launch(123, "", null, null).error.getCode());
        LiveSDK.templateType = LPConstants.ClassTemplateType.TEAMWORK;
        assertEquals(LPError.CODE_ERROR_INVALID_PARAMS, LiveRooms.launch(123, "sign", null, "g1").error.getCode());
        LiveSDK.templateType = LPConstants.ClassTemplateType.STANDARD;
        assertTrue(backend.requests("enterinfo").isEmpty());

        LPConstants.QUICK_DNS_HOST_WEB[LPConstants.LPDeployType.Test.getType()] = "http://127.0.0.1:1/";
        assertNotNull(LiveRooms.enter(123, null, null));

        LPError refusal = LiveRooms.launch(999, "sign", null, null).error; // a room the platform hasn't
        assertEquals(404, refusal.getCode());
        assertEquals("no such room", refusal.getMessage());
    }

    /**
     * The room's room_engine_type picks the AV engine; a TRTC room plays and publishes through TRTC,
     * and a video that TRTC has said is available plays: the engine's first frame reaches the room.
     */
    @Test
    public void roomEngineTypePicksTheAvEngine() throws Exception {
        engine("TRTC_SDK");
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
        assertTrue(liveRoom.getPlayer() instanceof LPTRTCPlayerImpl);
        assertTrue(liveRoom.getRecorder() instanceof LPTRTCRecorderImpl);

        List<LPVideoSizeModel> sizes = new CopyOnWriteArrayList<>();
        liveRoom.getObservableOfVideoSizeChange().subscribe(sizes::add);
        backend.room.send("{\"message_type\":\"user_in\",\"user\":{\"id\":\"9\",\"number\":\"t9\",\"name\":\"teacher\",\"type\":1}}");
        waitUntil(() -> liveRoom.getTeacherUser() != null);
        ((LPTRTCPlayerImpl) liveRoom.getPlayer()).onUserVideoAvailable("t9", true); // what TRTC's server tells of the teacher's camera
        liveRoom.getPlayer().playVideo(liveRoom.getTeacherUser(), new LPPlayerView(RuntimeEnvironment.getApplication()));
        waitUntil(() -> !sizes.isEmpty());
        assertEquals(1, sizes.size());
        assertEquals("9", sizes.get(0).userId);
    }

    /** An AV_SDK room plays a publishing user's video; the engine's first frame gives the room that video's size. */
    @Test
    public void playedVideoGivesTheRoomItsSize() throws Exception {
        engine("AV_SDK");
        backend.live.room(123).add("master", JsonParser.parseString("{\"cdn_domain\":{\"0\":{\"push\":\"127.0.0.1\",\"pull\":\"127.0.0.1\"}},"
                + "\"downlink_server_list\":[{\"ip\":\"127.0.0.1\",\"port\":1935}]}"));
        backend.live.room(123).remove("users"); // the teacher comes with the publish below
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
        List<LPVideoSizeModel> sizes = new CopyOnWriteArrayList<>();
        liveRoom.getObservableOfVideoSizeChange().subscribe(sizes::add);
        backend.room.send("{\"message_type\":\"media_publish\",\"audio_on\":true,\"video_on\":true,\"link_type\":\"TCP\","
                + "\"publish_server\":{\"ip\":\"127.0.0.1\",\"port\":1935},\"user\":{\"id\":\"9\",\"number\":\"t9\",\"name\":\"teacher\",\"type\":1}}");
        waitUntil(() -> liveRoom.getTeacherUser() != null);
        liveRoom.getPlayer().playVideo(liveRoom.getTeacherUser(), new LPPlayerView(RuntimeEnvironment.getApplication()));
        waitUntil(() -> !sizes.isEmpty());
        assertEquals(1, sizes.size());
        assertEquals("9", sizes.get(0).userId);
        assertEquals(640, sizes.get(0).width);
        assertEquals(360, sizes.get(0).height);
    }

    /** An AV_SDK room plays the teacher of the enter info's active users (no user list asked yet), printing no error. */
    @Test
    public void avEnginePlaysTheTeacherOfTheEnterInfo() throws Exception {
        engine("AV_SDK");
        backend.live.room(123).add("master", JsonParser.parseString("{\"cdn_domain\":{\"0\":{\"push\":\"127.0.0.1\",\"pull\":\"127.0.0.1\"}},"
                + "\"downlink_server_list\":[{\"ip\":\"127.0.0.1\",\"port\":1935}]}"));
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            liveRoom.getPlayer().playVideo(liveRoom.getTeacherUser(), new LPPlayerView(RuntimeEnvironment.getApplication()));
        } finally {
            System.setErr(stderr);
        }
        assertTrue(liveRoom.getPlayer().isVideoPlaying("9"));
        assertFalse(err.toString(), err.toString().contains("Exception"));
    }

    /** An AV_SDK room restarts a played audio stream that the engine reports failed. */
    @Test
    public void failedAudioStreamIsPlayedAgain() throws Exception {
        engine("AV_SDK");
        backend.live.room(123).add("master", JsonParser.parseString("{\"cdn_domain\":{\"0\":{\"push\":\"127.0.0.1\",\"pull\":\"127.0.0.1\"}},"
                + "\"downlink_server_list\":[{\"ip\":\"127.0.0.1\",\"port\":1935}]}"));
        backend.live.room(123).remove("users");
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
        backend.room.send("{\"message_type\":\"media_publish\",\"audio_on\":true,\"video_on\":false,\"link_type\":\"UDP\","
                + "\"publish_server\":{\"ip\":\"127.0.0.1\",\"port\":1935},\"user\":{\"id\":\"9\",\"number\":\"t9\",\"name\":\"teacher\",\"type\":1}}");
        waitUntil(() -> liveRoom.getPlayer().getChmUserMediaModel().containsKey(9));
        liveRoom.getPlayer().playAudio("9");
        int failed = liveRoom.getPlayer().getChmUserStream().get(9).streamId;
        Field manager = sdkContext(liveRoom).getAVManager().getClass().getDeclaredField("managerGlobal");
        manager.setAccessible(true);
        ((LivePlayer.LivePlayerListener) manager.get(sdkContext(liveRoom).getAVManager())).onAVPlayFailed(failed); // as the engine reports it
        assertNotNull(liveRoom.getPlayer().getChmUserStream().get(9));
        assertNotEquals(failed, liveRoom.getPlayer().getChmUserStream().get(9).streamId);
    }

    /**
     * When the room server connection drops, a MENTORING room runs its reconnect queue: it logs in
     * to the room server again, tells the room listener (code -1) that it is back and asks again for the
     * user's state and the active users.
     */
    @Test
    public void droppedRoomConnectionReconnectsAndLogsInAgain() throws Exception {
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
        List<Long> codes = LiveRooms.errorCodes(liveRoom);
        LiveSDK.templateType = LPConstants.ClassTemplateType.MENTORING;
        waitUntil(() -> backend.room.got("user_state_req"));
        int states = backend.room.count("user_state_req");
        for (WebSocket socket : backend.room.sockets) socket.closeConnection(1006, "dropped");
        waitUntil(() -> backend.room.count("login_req") >= 2 && codes.contains(-1L), 30000);
        assertEquals(2, backend.room.count("login_req"));
        assertTrue(codes.contains(-1L));
        // after the re-login the room asks again for this user's state and the speakers
        waitUntil(() -> backend.room.count("user_state_req") > states && backend.room.got("user_active_req"));
        assertEquals(states + 1, backend.room.count("user_state_req"));
        assertTrue(backend.room.got("user_active_req"));
    }

    /**
     * A pseudo-live (VOD_SDK) room plays the recording and fakes the teacher: class start with a
     * teacher at start_time_ts (2 s after the server time of enterinfo), class end one video length (10 s)
     * later.
     */
    @Test
    public void pseudoLiveRoomFakesTheTeacherAtStartTime() throws Exception {
        pseudoLive(2000);
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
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

    /** Before a pseudo-live class starts there is no teacher, so no teacher video plays. */
    @Test
    public void pseudoLiveRoomPlaysNoVideoBeforeTheClassStarts() throws Exception {
        pseudoLive(60000);
        backend.live.room(123).remove("users"); // the recording's teacher comes at class start
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
        assertNull(liveRoom.getTeacherUser());
        assertFalse(liveRoom.getPlayer().isVideoPlaying("9"));
    }

    /** Makes room 123 a pseudo-live room whose 10 s recording starts {@code inMillis} from now. */
    private void pseudoLive(long inMillis) {
        engine("VOD_SDK");
        String url = backend.url();
        JsonObject classData = backend.live.room(123).getAsJsonObject("class_data");
        classData.addProperty("start_time_ts", System.currentTimeMillis() / 1000 * 1000 + inMillis);
        classData.add("playback_info", JsonParser.parseString("{\"signal\":\"" + url + "signal\","
                + "\"video_info\":{\"cdn_list\":[{\"cdn\":\"local\",\"url\":\"" + url + "video.mp4\"}],"
                + "\"meta\":{\"duration\":10,\"width\":640,\"height\":360,\"definition\":\"high\"}}}"));
    }

    private void engine(String type) {
        backend.live.room(123).getAsJsonObject("class_data").addProperty("room_engine_type", type);
    }

    /** The room's own SDK context, on which the doc, shape, quiz and survey view models run. */
    private static LPSDKContext sdkContext(LiveRoom liveRoom) throws Exception {
        Field field = liveRoom.getClass().getDeclaredField("sdkContext");
        field.setAccessible(true);
        return (LPSDKContext) field.get(liveRoom);
    }

    /**
     * The doc list view model asks for the documents, turns doc_all / doc_add into one flat
     * page list (a 3-page document adds 3 pages after the board) and follows page_change; the shape
     * view model hands a shape_add of the room to its receiver and sends the user's own shape.
     */
    @Test
    public void documentsPagesAndShapesReachTheViewModels() throws Exception {
        LPSDKContext context = sdkContext(LiveRooms.enter(123, null, null));
        DocListVM docs = new LPDocListViewModel(context);
        waitUntil(() -> docs.getDocList().size() == 1); // the room's board, as the room server answers doc_all_req
        backend.room.send("{\"message_type\":\"doc_add\",\"doc\":{\"id\":\"d1\",\"name\":\"slides\",\"page_info\":{"
                + "\"is_doc\":true,\"total_pages\":3,\"width\":800,\"height\":600,\"url_prefix\":\"http://127.0.0.1/d1\"}}}");
        waitUntil(() -> docs.getDocList().size() == 4);
        assertEquals(4, docs.getDocList().size());
        assertEquals("http://127.0.0.1/d1_2.png", docs.getDocList().get(2).url);
        assertEquals(2, docs.getDocumentList().size());
        backend.room.send("{\"message_type\":\"page_change\",\"doc_id\":\"d1\",\"page\":2}");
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
        backend.room.send("{\"message_type\":\"shape_add\",\"doc_id\":\"d1\",\"page\":2,\"shape\":{\"id\":\"s1\","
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
        waitUntil(() -> backend.room.got("shape_add_trigger"));
        assertEquals("d1", backend.room.first("shape_add_trigger").get("doc_id").getAsString());
    }

    /** A document given only by its page list, in the room's full list, adds its pages after the board. */
    @Test
    public void fullListTakesADocumentGivenByItsPageList() throws Exception {
        backend.live.room(123).getAsJsonArray("docs").add(JsonParser.parseString("{\"id\":\"d2\",\"name\":\"scans\",\"page_list\":["
                + "{\"url\":\"http://127.0.0.1/s1.png\",\"width\":800,\"height\":600},{\"url\":\"http://127.0.0.1/s2.png\",\"width\":800,\"height\":600}]}"));
        LPSDKContext context = sdkContext(LiveRooms.enter(123, null, null));
        DocListVM docs = new LPDocListViewModel(context);
        waitUntil(() -> docs.getDocList().size() == 3);
        assertEquals(3, docs.getDocList().size());
        assertEquals("http://127.0.0.1/s2.png", docs.getDocList().get(2).url);
    }

    /** Deleting a document other than the one shown keeps the shown page. */
    @Test
    public void deletingAnotherDocumentKeepsTheShownPage() throws Exception {
        LPSDKContext context = sdkContext(LiveRooms.enter(123, null, null));
        DocListVM docs = new LPDocListViewModel(context);
        waitUntil(() -> docs.getDocList().size() == 1);
        backend.room.send("{\"message_type\":\"doc_add\",\"doc\":{\"id\":\"d0\",\"name\":\"cover\",\"page_info\":{"
                + "\"is_doc\":false,\"total_pages\":1,\"width\":800,\"height\":600,\"url\":\"http://127.0.0.1/d0.png\"}}}");
        waitUntil(() -> docs.getDocList().size() == 2);
        backend.room.send("{\"message_type\":\"doc_add\",\"doc\":{\"id\":\"d1\",\"name\":\"slides\",\"page_info\":{"
                + "\"is_doc\":true,\"total_pages\":3,\"width\":800,\"height\":600,\"url_prefix\":\"http://127.0.0.1/d1\"}}}");
        waitUntil(() -> docs.getDocList().size() == 5);
        backend.room.send("{\"message_type\":\"page_change\",\"doc_id\":\"d1\",\"page\":2}");
        waitUntil(() -> docs.getDocPageIndex() == 4);
        backend.room.send("{\"message_type\":\"doc_del\",\"doc_id\":\"d0\"}");
        waitUntil(() -> docs.getDocList().size() == 4);
        assertEquals(4, docs.getDocList().size());
        assertEquals(3, docs.getDocPageIndex());
        assertEquals("http://127.0.0.1/d1_3.png", docs.getDocList().get(docs.getDocPageIndex()).url);
    }

    /**
     * A quiz started by the room reaches the quiz view model and the answer goes back as
     * quiz_submit; a survey answer goes out as survey_answer_send with the chosen options.
     */
    @Test
    public void quizSubmitAndSurveyAnswerGoToTheRoomServer() throws Exception {
        LPSDKContext context = sdkContext(LiveRooms.enter(123, null, null));
        QuizVM quiz = new LPQuizViewModel(context);
        List<LPJsonModel> started = new CopyOnWriteArrayList<>();
        quiz.getObservableOfQuizStart().subscribe(started::add);
        backend.room.send("{\"message_type\":\"quiz_start\",\"quiz_id\":\"q1\"}");
        waitUntil(() -> !started.isEmpty());
        assertEquals("q1", started.get(0).data.get("quiz_id").getAsString());
        quiz.sendSubmit("{\"message_type\":\"quiz_submit\",\"quiz_id\":\"q1\",\"solution\":{\"1\":\"A\"}}");
        waitUntil(() -> backend.room.got("quiz_submit"));
        assertEquals("A", backend.room.first("quiz_submit").getAsJsonObject("solution").get("1").getAsString());

        SurveyVM survey = new LPSurveyViewModel(context);
        survey.sendAnswer(7, "student", "", Collections.singletonList("B"), 1);
        waitUntil(() -> backend.room.got("survey_answer_send"));
        JsonObject answer = backend.room.first("survey_answer_send").getAsJsonObject("survey_list");
        assertEquals(7, answer.get("id").getAsInt());
        assertEquals("B", answer.getAsJsonArray("options").get(0).getAsString());
    }
}
