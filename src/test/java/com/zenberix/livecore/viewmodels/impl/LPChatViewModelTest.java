/*
 * Tests the limits on sending chat. The test enters a room and waits for the chat login, then
 * sends two messages back to back. It then switches forbid states through room-server messages and
 * compares the error codes the room reported against the messages that actually reached the chat
 * server.
 */
package com.zenberix.livecore.viewmodels.impl;

import static com.zenberix.livecore.LiveRooms.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveRooms;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.viewmodels.ChatVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A second message within the cooldown the UI asks for is refused (-23); while the teacher
 * forbids all chat, or forbids this student, a message is refused (-19) and nothing reaches the chat
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LPChatViewModelTest {

    private final StandInBackend backend = StandIn.start();

    @Test
    public void cooldownAndForbidsStopMessages() throws Exception {
        LiveRoom liveRoom = LiveRooms.enter(123, null, null);
        List<Long> codes = LiveRooms.errorCodes(liveRoom);
        ChatVM chat = liveRoom.getChatVM();
        // Waiting for the login first makes "first" the one message expected to reach the server.
        waitUntil(() -> backend.chat.got("login_req"));
        chat.sendMessage("first");
        chat.sendMessage("too soon");

        // Copy-on-write lists let observers add items while the test thread polls them.
        List<Boolean> forbidAll = new CopyOnWriteArrayList<>();
        List<Boolean> forbidSelf = new CopyOnWriteArrayList<>();
        liveRoom.getObservableOfForbidAllChatStatus().subscribe(forbidAll::add);
        liveRoom.getObservableOfForbidByTeacher().subscribe(forbidSelf::add);
        backend.room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"forbid_all_change\",\"value\":{\"forbidAll\":1}}");
        // Sending only after the forbid flag is seen makes the refusal come from the forbid and
        // not from a race.
        waitUntil(() -> forbidAll.contains(true));
        chat.sendMessage("all forbidden");

        backend.room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"forbid_all_change\",\"value\":{\"forbidAll\":0}}");
        // The to id is the current user's id, so this forbid targets the student under test.
        backend.room.send("{\"message_type\":\"message_send_forbid\",\"duration\":60,"
                + "\"from\":{\"id\":\"9\",\"number\":\"t9\"},\"to\":{\"id\":\"" + liveRoom.getCurrentUser().getUserId() + "\",\"number\":\"u1\"}}");
        // Forbid-all must be lifted and the personal forbid in place, so the third refusal comes
        // from the personal forbid alone.
        waitUntil(() -> forbidAll.contains(false) && forbidSelf.contains(true));
        chat.sendMessage("me forbidden");

        waitUntil(() -> backend.chat.got("message_send"));
        // In order: the cooldown refusal for "too soon", then the forbid-all and personal-forbid
        // refusals.
        assertEquals(Arrays.asList(-23L, -19L, -19L), codes);
        // Exactly one message_send, the "first" message, reached the chat server.
        assertEquals(1, backend.chat.count("message_send"));
    }
}
