/*
 * Exercises HttpUtil's room-id lookup against a local backend. resolve() asks for room 123 and
 * pumps the Robolectric main looper until the listener records an answer. The two tests check the
 * success path's form body and result, and check a refused answer's code and message.
 */
package com.baijiahulian.live.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.baijiahulian.live.ui.listener.HttpListener;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The room id is resolved to its video type at the deploy type's web host
 * (openapi/room/getRoomVideoType); a refusal reaches the listener with its code and message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilTest {

    /**
     * A fresh backend is made for each test instance; without any answer set here, the success
     * test expects the result "1".
     */
    private final StandInBackend backend = StandIn.start();
    private final List<String> answers = new CopyOnWriteArrayList<>();

    /**
     * Each answer is recorded as a line starting with "ok " or "failed ", so a test can compare
     * the outcome and its values as one string.
     */
    private void resolve() throws InterruptedException {
        HttpUtil.getInstance().resolveRoomID(123L, new HttpListener<String>() {
            @Override
            public void onSuccess(String result, String message) {
                answers.add("ok " + result);
            }

            @Override
            public void onFailed(long code, String message, String extra) {
                answers.add("failed " + code + " " + message);
            }
        });
        // The paused main looper is idled every 20 ms so anything posted there runs; after 10 s
        // without an answer, answers stays empty and the tests' get(0) fails with an index error.
        long end = System.currentTimeMillis() + 10000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void resolvesTheRoomVideoType() throws Exception {
        resolve();
        // The request is a form body holding only room_id=123, the id passed to resolveRoomID.
        assertEquals("room_id=123", backend.last("/openapi/room/getRoomVideoType").body);
        assertEquals("ok 1", answers.get(0));
    }

    @Test
    public void refusalReachesTheListener() throws Exception {
        // The HTTP status stays 200; the failure comes from the body's code 5001 and msg, which
        // onFailed receives as code and message, giving "failed 5001 no room".
        backend.answer("/openapi/room/getRoomVideoType", 200, "{\"code\":5001,\"msg\":\"no room\",\"data\":{}}");
        resolve();
        assertEquals("failed 5001 no room", answers.get(0));
    }
}
