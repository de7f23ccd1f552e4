package com.zenberix.livecore.wrapper.impl.xstream;

import static com.zenberix.livecore.LiveRooms.waitUntil;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveRooms;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.wrapper.LPRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
}
