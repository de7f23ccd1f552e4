package com.zenberix.livecore.viewmodels.impl;

import static com.zenberix.livecore.LiveRooms.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveRooms;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.viewmodels.SpeakQueueVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The speak queue follows the room server's media publishes: a user who turns audio or video on
 * joins the end of the queue, one who turns both off or leaves the room drops out, and the room's echo
 * of the student's own publish is not queued; a teacher's invitation to speak is answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LPSpeakQueueViewModelTest {

    private final StandInBackend backend = StandIn.start();

    private void publish(String userId, boolean audio, boolean video) {
        backend.room.send("{\"message_type\":\"media_publish\",\"audio_on\":" + audio + ",\"video_on\":" + video
                + ",\"user\":{\"id\":\"" + userId + "\",\"number\":\"n" + userId + "\",\"name\":\"s" + userId + "\"}}");
    }

    private static List<String> ids(SpeakQueueVM vm) {
        List<String> ids = new ArrayList<>();
        for (IMediaModel m : vm.getSpeakQueueList()) ids.add(m.getUser().getUserId());
        return ids;
    }

    @Test
    public void speakQueueFollowsPublishesAndUserOut() throws Exception {
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
        SpeakQueueVM vm = liveRoom.getSpeakQueueVM();
        publish(liveRoom.getCurrentUser().getUserId(), true, true);
        publish("31", true, false);
        publish("32", false, true);
        waitUntil(() -> vm.getSpeakQueueList().size() >= 2);
        assertEquals(Arrays.asList("31", "32"), ids(vm));

        publish("31", false, false);
        waitUntil(() -> vm.getSpeakQueueList().size() < 2);
        assertEquals(Arrays.asList("32"), ids(vm));

        backend.room.send("{\"message_type\":\"user_out\",\"user_id\":\"32\"}");
        waitUntil(() -> vm.getSpeakQueueList().isEmpty());
        assertEquals(Arrays.asList(), ids(vm));

        // the teacher's invitation to speak reaches the view model; accepting it answers the room server
        List<Object> invites = new CopyOnWriteArrayList<>();
        vm.getObservableOfSpeakInvite().subscribe(invites::add);
        backend.room.send("{\"message_type\":\"speak_invite_req\"}");
        waitUntil(() -> !invites.isEmpty());
        vm.sendSpeakInvite(1);
        waitUntil(() -> backend.room.got("speak_invite_res"));
        assertEquals(1, backend.room.first("speak_invite_res").get("confirm").getAsInt());
    }
}
