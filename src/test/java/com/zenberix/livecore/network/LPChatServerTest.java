/*
 * Tests that the chat connection reconnects after a drop. After the first login, the helper closes
 * every open chat socket with code 1006 (abnormal closure) and times how long the backend waits to
 * see the next login_req. Two drops in a row check the growing delay.
 */
package com.zenberix.livecore.network;

import static com.zenberix.livecore.LiveRooms.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveRooms;

import org.java_websocket.WebSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A dropped chat connection reconnects and logs in again, waiting twice as long after each
 * drop (1 s, then 2 s).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LPChatServerTest {

    private final StandInBackend backend = StandIn.start();

    /**
     * logins is the running total of login_req messages the backend has seen, not the count for
     * this drop: 2 after the first drop (initial login plus one relogin), then 3.
     */
    private long dropAndTimeRelogin(int logins) throws InterruptedException {
        long start = System.currentTimeMillis();
        for (WebSocket socket : backend.chat.sockets) socket.closeConnection(1006, "dropped");
        waitUntil(() -> backend.chat.count("login_req") >= logins, 10000);
        // The exact count means a single drop may produce only one new login.
        assertEquals(logins, backend.chat.count("login_req"));
        return System.currentTimeMillis() - start;
    }

    @Test
    public void droppedChatReconnectsWithDoublingDelay() throws Exception {
        LiveRooms.enter(123, null, null).getChatVM();
        waitUntil(() -> backend.chat.got("login_req"));
        // Each interval is measured from the moment of the drop, so it includes the reconnect
        // delay.
        long first = dropAndTimeRelogin(2);
        long second = dropAndTimeRelogin(3);
        assertTrue("first " + first, first >= 1000);
        assertTrue("second " + second, second >= 2000);
    }
}
