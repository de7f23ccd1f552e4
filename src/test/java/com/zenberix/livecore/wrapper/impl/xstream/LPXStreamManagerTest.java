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
import com.zenberix.livecore.wrapper.LPRecorder;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * CORE-16: an XStream room joins the native room engine (a UDP downlink); the engine's join callback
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
