package com.zenberix.livecore.viewmodels.impl;

import static com.zenberix.livecore.LiveRooms.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveRooms;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.viewmodels.TeamworkVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A teamwork room entered with its teamwork and group ids asks the room server for its group's
 * user list (its members logged in to that group), and a TA's publish invitation marks the group as watched
 * until that TA leaves the room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LPTeamworkViewModelTest {

    private final StandInBackend backend = StandIn.start();

    @Test
    public void teamworkListAndTaWatching() throws Exception {
        LiveSDK.templateType = LPConstants.ClassTemplateType.TEAMWORK;
        LiveRoom liveRoom = LiveRooms.enter(124, "tw1", "g1");
        TeamworkVM teamwork = liveRoom.getTeamworkVM();
        List<List<String>> lists = new CopyOnWriteArrayList<>();
        teamwork.getObservableOfTeamworkList().subscribe(lists::add);

        teamwork.requestTeamworkList();
        waitUntil(() -> !lists.isEmpty());
        assertEquals("tw1", backend.room.first("avatar_list_req").get("avatar_id").getAsString());
        assertEquals(Arrays.asList("u1"), lists.get(0)); // the room server's members of group tw1

        backend.room.send("{\"message_type\":\"avatar_media_publish_invite\",\"user_id\":\"55\",\"avatar_id\":\"tw1\"}");
        waitUntil(teamwork::isTAWatching);
        assertTrue(teamwork.isTAWatching());
        backend.room.send("{\"message_type\":\"user_out\",\"user_id\":\"55\"}");
        waitUntil(() -> !teamwork.isTAWatching());
        assertFalse(teamwork.isTAWatching());
    }

    /**
     * A TA's invitation while the student's camera is off still publishes the student into the
     * group and signals the publish to the room server.
     */
    @Test
    public void invitationWithTheCameraOffStillPublishes() throws Exception {
        LiveSDK.templateType = LPConstants.ClassTemplateType.TEAMWORK;
        LiveRoom liveRoom = LiveRooms.enter(124, "tw1", "g1");
        TeamworkVM teamwork = liveRoom.getTeamworkVM();
        assertFalse(liveRoom.getTeamworkRecorder().isCameraOn());

        backend.room.send("{\"message_type\":\"avatar_media_publish_invite\",\"user_id\":\"55\",\"avatar_id\":\"tw1\"}");
        waitUntil(() -> teamwork.isTAWatching() && backend.room.got("media_publish_trigger"));
        assertTrue(liveRoom.getTeamworkRecorder().isPublishing());
        assertTrue(backend.room.got("media_publish_trigger"));
    }
}
