package com.baijiahulian.android.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.baijiahulian.android.base.exceptions.NetworkException;
import com.baijiahulian.android.base.utils.Filter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * BASE-10: NetworkManager signs each request (common params, then the signature over them) and
 * turns the {"code","msg","data","ts"} answer into the model, or into the server's error, which a
 * registered code filter can take over (code -17).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkManagerTest {
    public static class Course {
        public String title;
    }

    private HttpServer server;
    private volatile String lastQuery;
    private volatile String lastBody;
    private final AtomicReference<Object> result = new AtomicReference<>();

    /** Adds the app's common params and signs with the sorted names, as a host app would. */
    private final ApiSignature signature = new ApiSignature() {
        @Override
        public void insertApiCommonParams(Map<String, String> params) {
            params.put("app", "10");
        }

        @Override
        public String signatureApi(String requestUrlText, Map<String, String> params) {
            return "sig-" + String.join("-", new java.util.TreeMap<>(params).keySet());
        }
    };

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastQuery = exchange.getRequestURI().getRawQuery();
            lastBody = read(exchange.getRequestBody());
            String answer = exchange.getRequestURI().getPath().equals("/course")
                    ? "{\"code\":0,\"msg\":\"\",\"data\":{\"title\":\"Algebra\"},\"ts\":1700}"
                    : "{\"code\":1003,\"msg\":\"token expired\",\"data\":null,\"ts\":1700}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void signedGetDeliversModelOnMainThread() throws Exception {
        NetworkManager manager = NetworkManager.getInstance();
        manager.initialize(RuntimeEnvironment.getApplication(), endPoint(), signature);

        manager.get(this, "/course", Collections.singletonMap("id", "7"), null, Course.class, listener());
        Object answer = await();

        assertEquals("Algebra", ((Course) answer).title);
        assertTrue(lastQuery, lastQuery.contains("id=7"));
        assertTrue(lastQuery, lastQuery.contains("app=10"));
        assertTrue(lastQuery, lastQuery.endsWith("signature=sig-app-id"));
    }

    @Test
    public void postSignsFormAndFilterTakesOverServerError() throws Exception {
        NetworkManager manager = NetworkManager.getInstance();
        manager.initialize(RuntimeEnvironment.getApplication(), endPoint(), signature);
        manager.post(this, "/order", Collections.singletonMap("id", "7"), null, Course.class, listener());
        NetworkException plain = (NetworkException) await();
        assertEquals(1003, plain.getCode());
        assertEquals("token expired", plain.getMessage());
        assertTrue(lastBody, lastBody.contains("signature=sig-app-id"));
        assertNull(lastQuery);

        manager.initialize(RuntimeEnvironment.getApplication(), endPoint(), signature, new Filter<Integer>() {
            @Override
            public boolean onFilter(Integer code, String keyword) {
                return code == 1003;
            }
        });
        result.set(null);
        manager.post(this, "/order", null, null, Course.class, listener());
        NetworkException taken = (NetworkException) await();
        assertEquals(NetworkConfig.CODE_REQUEST_Response_interrupt, taken.getCode());
    }

    private NetworkManager.NetworkListener<Course> listener() {
        return new NetworkManager.NetworkListener<Course>() {
            @Override
            public void onFailure(NetworkException e) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                result.set(e);
            }

            @Override
            public void onSuccess(Course object, long ts) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                assertEquals(1700, ts);
                result.set(object);
            }
        };
    }

    private Object await() throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Object answer = result.get();
        result.set(null);
        return answer;
    }

    private String endPoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
