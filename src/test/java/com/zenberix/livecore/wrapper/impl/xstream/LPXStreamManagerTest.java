package com.zenberix.livecore.wrapper.impl.xstream;

import static com.zenberix.livecore.LiveRoomFixture.waitUntil;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenberix.livecore.LiveRoomFixture;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.wrapper.LPRecorder;

import org.junit.Rule;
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

    @Rule
    public final LiveRoomFixture live = new LiveRoomFixture();

    @Test
    public void joinedEngineLetsTheRecorderPublishTheMicrophone() throws Exception {
        LiveRoom liveRoom = live.enter();
        LPRecorder recorder = liveRoom.getRecorder();
        assertTrue(recorder instanceof LPXStreamRecorderImpl);
        recorder.publish();
        recorder.attachAudio();
        waitUntil(recorder::isAudioAttached);
        assertTrue(recorder.isAudioAttached());
    }
}
