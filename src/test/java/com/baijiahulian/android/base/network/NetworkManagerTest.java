/*
 * Robolectric tests that drive NetworkManager against a local backend. The backend is started in
 * setUp and answers each path with a fixed body, and it records what it received. Each test
 * initializes the shared singleton with that backend and the test signer, then issues a request
 * whose listener stores the outcome in result. await runs the main looper until that outcome
 * appears, and the test then checks both the outcome and the recorded query or body.
 */
package com.baijiahulian.android.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.baijiahulian.android.base.exceptions.NetworkException;
import com.baijiahulian.android.base.utils.Filter;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * NetworkManager signs each request (common params, then the signature over them) and
 * turns the {"code","msg","data","ts"} answer into the model, or into the server's error, which a
 * registered code filter can take over (code -17). The server is the stand-in backend, given the answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkManagerTest {
    /**
     * Model that the envelope's data object is mapped into; only title is read.
     */
    public static class Course {
        public String title;
    }

    /**
     * Started fresh in setUp for each test; endPoint derives the base URL from it.
     */
    private StandInBackend backend;
    /**
     * Holds the last success model or NetworkException. await reads it and then clears it, so each
     * request's outcome is seen once.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    /** Adds the app's common params and signs with the sorted names, as a host app would. */
    private final ApiSignature signature = new ApiSignature() {
        @Override
        public void insertApiCommonParams(Map<String, String> params) {
            // Every request gains app=10, which the assertions look for in the query or body.
            params.put("app", "10");
        }

        @Override
        public String signatureApi(String requestUrlText, Map<String, String> params) {
            // The signature lists the parameter names in sorted order: for id and app this gives
            // sig-app-id, which the tests expect at the end of the query.
            return "sig-" + String.join("-", new java.util.TreeMap<>(params).keySet());
        }
    };

    @Before
    public void setUp() {
        backend = StandIn.start();
        backend.answer("/course", 200, "{\"code\":0,\"msg\":\"\",\"data\":{\"title\":\"Algebra\"},\"ts\":1700}");
        // The HTTP status is 200 but the envelope code is 1003, so the failure has to come from
        // the envelope and not from HTTP.
        backend.answer("/order", 200, "{\"code\":1003,\"msg\":\"token expired\",\"data\":null,\"ts\":1700}");
    }

    @Test
    public void signedGetDeliversModelOnMainThread() throws Exception {
        // getInstance returns a shared singleton, so each test initializes it again with this
        // backend's URL and the signer.
        NetworkManager manager = NetworkManager.getInstance();
        manager.initialize(RuntimeEnvironment.getApplication(), endPoint(), signature);

        // The request is issued from the test thread; its outcome reaches listener() once await
        // idles the main looper.
        manager.get(this, "/course", Collections.singletonMap("id", "7"), null, Course.class, listener());
        Object answer = await();

        assertEquals("Algebra", ((Course) answer).title);
        String query = backend.last("/course").query;
        assertTrue(query, query.contains("id=7"));
        assertTrue(query, query.contains("app=10"));
        // endsWith shows that the signature comes after all other parameters, not among them.
        assertTrue(query, query.endsWith("signature=sig-app-id"));
    }

    /** A value with a space, '&' or non-ASCII text reaches the server whole, and the signature still ends the query. */
    @Test
    public void getSendsValuesURLEncoded() throws Exception {
        NetworkManager manager = NetworkManager.getInstance();
        manager.initialize(RuntimeEnvironment.getApplication(), endPoint(), signature);

        // The value holds a space, '&', '=' and non-ASCII text. param reads it back decoded, so
        // equality shows each character was encoded and none split the query.
        manager.get(this, "/course", Collections.singletonMap("q", "a b&c=d 代数"), null, Course.class, listener());
        assertEquals("Algebra", ((Course) await()).title);
        assertEquals("a b&c=d 代数", backend.last("/course").param("q"));
        assertTrue(backend.last("/course").query.endsWith("signature=sig-app-q"));
    }

    /** A successful HTTP answer that is not the JSON envelope, or lacks its "msg", ends in onFailure. */
    @Test
    public void answerOutsideTheEnvelopeEndsInFailure() throws Exception {
        NetworkManager manager = NetworkManager.getInstance();
        manager.initialize(RuntimeEnvironment.getApplication(), endPoint(), signature);
        // Both bodies answer HTTP 200 but do not match the envelope: one is HTML, and the other
        // has no msg.
        backend.answer("/page", 200, "<html>busy</html>");
        backend.answer("/bare", 200, "{\"code\":0}");

        manager.get(this, "/page", null, null, Course.class, listener());
        assertTrue(await() instanceof NetworkException);
        manager.get(this, "/bare", null, null, Course.class, listener());
        assertTrue(await() instanceof NetworkException);
    }

    @Test
    public void postSignsFormAndFilterTakesOverServerError() throws Exception {
        NetworkManager manager = NetworkManager.getInstance();
        manager.initialize(RuntimeEnvironment.getApplication(), endPoint(), signature);
        manager.post(this, "/order", Collections.singletonMap("id", "7"), null, Course.class, listener());
        // The cast holds because a server error code reaches onFailure as a NetworkException that
        // carries that code and msg.
        NetworkException plain = (NetworkException) await();
        assertEquals(1003, plain.getCode());
        assertEquals("token expired", plain.getMessage());
        assertTrue(backend.last("/order").body, backend.last("/order").body.contains("signature=sig-app-id"));
        // A POST carries the signed parameters in the form body and sends no query string.
        assertNull(backend.last("/order").query);

        // Initializing again adds a code filter. Returning true for 1003 takes that error over, so
        // the listener sees CODE_REQUEST_Response_interrupt instead of 1003.
        manager.initialize(RuntimeEnvironment.getApplication(), endPoint(), signature, new Filter<Integer>() {
            @Override
            public boolean onFilter(Integer code, String keyword) {
                return code == 1003;
            }
        });
        // Clears result before the second request, so await returns only that request's outcome.
        result.set(null);
        manager.post(this, "/order", null, null, Course.class, listener());
        NetworkException taken = (NetworkException) await();
        assertEquals(NetworkConfig.CODE_REQUEST_Response_interrupt, taken.getCode());
    }

    private NetworkManager.NetworkListener<Course> listener() {
        return new NetworkManager.NetworkListener<Course>() {
            @Override
            public void onFailure(NetworkException e) {
                // Both callbacks assert that they run on the main looper, so a callback delivered
                // on any other thread fails the test.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                result.set(e);
            }

            @Override
            public void onSuccess(Course object, long ts) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                // 1700 is the envelope's ts field, passed through to onSuccess.
                assertEquals(1700, ts);
                result.set(object);
            }
        };
    }

    private Object await() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, and idles the main looper each round so
        // posted callbacks run. It returns null if nothing arrived in that time.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Object answer = result.get();
        result.set(null);
        return answer;
    }

    private String endPoint() {
        // Strips one trailing slash so that paths such as /course join without a double slash.
        return backend.url().replaceAll("/$", "");
    }
}
