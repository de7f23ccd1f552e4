package com.zenberix.livecore.wrapper.impl.xstream;

import static com.zenberix.livecore.LiveRooms.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveRooms;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.wrapper.LPRecorder;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An XStream room joins the native room engine (a UDP downlink); the engine's join callback
 * (RoomEngine.onLocalUserJoined → LPXStreamManager, on the engine's thread) makes the recorder available,
 * so the microphone the student attaches is published.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LPXStreamManagerTest {

    private final StandInBackend backend = StandIn.start();

    @Test
    public void joinedEngineLetsTheRecorderPublishTheMicrophone() throws Exception {
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
        LPRecorder recorder = liveRoom.getRecorder();
        assertTrue(recorder instanceof LPXStreamRecorderImpl);
        recorder.publish();
        recorder.attachAudio();
        waitUntil(recorder::isAudioAttached);
        assertTrue(recorder.isAudioAttached());
    }

    /** Publishing stopped before the engine has joined stays stopped, so the join keeps the student an attendee. */
    @Test
    public void publishingStoppedBeforeTheJoinStaysStopped() {
        LPXStreamRecorderImpl recorder = new LPXStreamRecorderImpl(null);
        recorder.publish();
        recorder.stopPublishing();
        assertFalse(recorder.isPublishing());
    }

    /** A speaker's video plays while no teacher is in the room: its first frame gives the room its size. */
    @Test
    public void playsASpeakersVideoBeforeTheTeacherIsIn() throws Exception {
        backend.live.room(123).remove("users");
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
        List<LPVideoSizeModel> sizes = new CopyOnWriteArrayList<>();
        liveRoom.getObservableOfVideoSizeChange().subscribe(sizes::add);
        backend.room.send("{\"message_type\":\"media_publish\",\"audio_on\":true,\"video_on\":true,"
                + "\"user\":{\"id\":\"1002\",\"number\":\"u2\",\"name\":\"Bo\",\"type\":0}}");
        LPUserModel speaker = new LPUserModel();
        speaker.userId = "1002";
        speaker.number = "u2";
        liveRoom.getPlayer().playVideo(speaker, new LPPlayerView(RuntimeEnvironment.getApplication()));
        waitUntil(() -> !sizes.isEmpty());
        assertEquals("1002", sizes.get(0).userId);
    }

    /** The started preview holds a snap view the render manager binds to the student's stream; stopping unbinds it. */
    @Test
    public void previewShowsTheStudentsCameraUntilItStops() throws Exception {
        LPRecorder recorder = LiveRooms.enter(123, null, null).getRecorder();
        recorder.setPreview(new LPRecorderView(RuntimeEnvironment.getApplication()));
        recorder.attachVideo();
        waitUntil(recorder::isVideoAttached);
        Field renderManager = LPXStreamRecorderImpl.class.getDeclaredField("renderManager");
        renderManager.setAccessible(true);
        Field bindings = renderManager.getType().getDeclaredField("bindings");
        bindings.setAccessible(true);
        Map<?, ?> bound = (Map<?, ?>) bindings.get(renderManager.get(recorder));
        Object snapView = recorder.getPreview().getHolderView();
        assertTrue(snapView instanceof LPXStreamSnapView);
        assertEquals(recorder.getStreamName(), bound.get(snapView));
        recorder.detachVideo();
        assertFalse(bound.containsKey(snapView));
    }
}
