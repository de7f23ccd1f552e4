/*
 * Writes a recorded signal list to a temporary all.json, prepares an SAEngine on it, and drives it
 * with updatePosition and setTaOnly while collecting what its two listener callbacks deliver.
 * Messages before the first reported position arrive through onSignalMsgRecv as one window, and
 * later signals arrive through onSignalRecv. Latches let each test wait up to five seconds for
 * delivery instead of assuming the callbacks run before the call returns.
 */
package com.zenberix.sae;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenberix.sae.signal.Signal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The recorded room signals (all.json) are replayed in step with the play position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SAEngineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Four signals at offsets 2, 3, 5 and 5: a group-0 message, a group-7 message, a message with
     * content "teacher" and from.type 1, and a page change at the same offset as the teacher
     * message, so one position update has to deliver both.
     */
    private static final String ALL_JSON = "["
            + "{\"message_type\":\"message_send\",\"offset_timestamp\":2,\"content\":\"hello\",\"from\":{\"type\":0,\"group\":0,\"app_group_id\":\"0\"}},"
            + "{\"message_type\":\"message_send\",\"offset_timestamp\":3,\"content\":\"other group\",\"from\":{\"type\":0,\"group\":7}},"
            + "{\"message_type\":\"message_send\",\"offset_timestamp\":5,\"content\":\"teacher\",\"from\":{\"type\":1,\"group\":0}},"
            + "{\"message_type\":\"page_change\",\"offset_timestamp\":5,\"doc_id\":\"0\",\"page\":1}"
            + "]";

    @Test
    public void replaysMessagesOfOwnGroupAsPositionMoves() throws Exception {
        // Each test writes its own copy into the rule's folder, so the two tests never share a
        // file.
        File allJson = tmp.newFile("all.json");
        Files.write(allJson.toPath(), ALL_JSON.getBytes(StandardCharsets.UTF_8));

        final List<String> window = new ArrayList<>();
        final List<String> played = new ArrayList<>();
        final CountDownLatch windowLatch = new CountDownLatch(1);
        final CountDownLatch playedLatch = new CountDownLatch(1);
        SAEngine engine = new SAEngine();
        engine.setOnSignalListener(new SAEngine.OnSignalListener() {
            @Override
            public void onSignalRecv(SAEngine e, List<? extends Signal> signals) {
                for (Signal s : signals) {
                    played.add(s.getSignalText());
                }
                // played accumulates across calls, so the latch opens once both offset-5 signals
                // have arrived, whether they came in one call or in several.
                if (played.toString().contains("page_change") && played.toString().contains("teacher")) {
                    playedLatch.countDown();
                }
            }

            @Override
            public void onSignalMsgRecv(SAEngine e, List<? extends Signal> signals) {
                for (Signal s : signals) {
                    window.add(s.getSignalText());
                }
                windowLatch.countDown();
            }
        });
        engine.prepare(allJson, 0, "0");
        // the first position after the start only hands over the messages before it
        engine.updatePosition(3);
        assertTrue(windowLatch.await(5, TimeUnit.SECONDS));
        // There is exactly one entry, the group-0 message at offset 2; the group-7 message at
        // offset 3 is not in it.
        assertEquals(1, window.size());
        assertTrue(window.get(0).contains("hello"));

        engine.updatePosition(5);
        assertTrue(playedLatch.await(5, TimeUnit.SECONDS));
        engine.destroy();
        // the other group's message is never replayed, and the earlier one came with the window only
        assertFalse(played.toString().contains("other group"));
        assertFalse(played.toString().contains("hello"));
    }

    @Test
    public void teacherOnlyWindowDropsStudentMessages() throws Exception {
        File allJson = tmp.newFile("all.json");
        Files.write(allJson.toPath(), ALL_JSON.getBytes(StandardCharsets.UTF_8));
        final List<List<String>> windows = new ArrayList<>();
        // Two windows are expected: one from the position update and one from switching to
        // teacher-only.
        final CountDownLatch latch = new CountDownLatch(2);
        SAEngine engine = new SAEngine();
        engine.setOnSignalListener(new SAEngine.OnSignalListener() {
            @Override
            public void onSignalRecv(SAEngine e, List<? extends Signal> signals) {
            }

            @Override
            public void onSignalMsgRecv(SAEngine e, List<? extends Signal> signals) {
                List<String> window = new ArrayList<>();
                for (Signal s : signals) {
                    window.add(s.getSignalText());
                }
                windows.add(window);
                latch.countDown();
            }
        });
        engine.prepare(allJson, 0, "0");
        // Position 6 is past every offset, so the first window holds both group-0 messages, hello
        // and teacher, and leaves out the group-7 one, which gives the size of 2 checked below.
        engine.updatePosition(6);
        // Turning teacher-only on after the position is set makes the engine hand over a second
        // window for the same position, which now holds only the teacher message.
        engine.setTaOnly(true);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        engine.destroy();
        assertEquals(2, windows.get(0).size());
        assertEquals(1, windows.get(1).size());
        assertTrue(windows.get(1).get(0).contains("teacher"));
    }
}
