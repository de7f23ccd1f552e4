package com.valravia.android.zenberix_network;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.JsonConvert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * BASE-6: GET with query parameters and POST with a JSON body; the {"code","msg","data"} answer
 * becomes the model on success and an error with the server's code otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkCoreTest {
    public static class Lesson {
        public String name;
        public int minutes;
    }

    private HttpServer server;
    private volatile String lastQuery;
    private volatile String lastBody;

    @Before
    public void setUp() throws Exception {
        OkCore.getInstance().init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lesson", exchange -> {
            lastQuery = exchange.getRequestURI().getRawQuery();
            lastBody = read(exchange.getRequestBody());
            String answer = lastBody.contains("\"missing\"")
                    ? "{\"code\":404,\"msg\":\"no such lesson\"}"
                    : "{\"code\":0,\"msg\":\"\",\"data\":{\"name\":\"Fractions\",\"minutes\":45}}";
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

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/lesson";
    }

    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void getAndPostDeliverTheModelOrTheServersError() throws Exception {
        final AtomicReference<Object> got = new AtomicReference<>();
        OkCore.<Lesson>get(url()).param("id", "7 b")
                .converter(new JsonConvert<>(Lesson.class))
                .execute(new OkResSubscribe<Lesson>() {
                    @Override
                    protected void onSuccess(Lesson lesson) {
                        got.set(lesson);
                    }

                    @Override
                    protected void onFailed(long code, String msg) {
                        got.set(code + " " + msg);
                    }
                });
        waitFor(got);
        assertTrue(String.valueOf(got.get()), got.get() instanceof Lesson);
        assertEquals("Fractions", ((Lesson) got.get()).name);
        assertEquals(45, ((Lesson) got.get()).minutes);
        assertEquals("id=7+b", lastQuery);

        final AtomicReference<Object> failed = new AtomicReference<>();
        HashMap<String, String> body = new HashMap<>();
        body.put("id", "missing");
        OkCore.<Lesson>post(url()).upJson(body)
                .converter(new JsonConvert<>(Lesson.class))
                .execute(new OkResSubscribe<Lesson>() {
                    @Override
                    protected void onSuccess(Lesson lesson) {
                        failed.set(lesson);
                    }

                    @Override
                    protected void onFailed(long code, String msg) {
                        failed.set(code + " " + msg);
                    }
                });
        waitFor(failed);
        assertEquals("{\"id\":\"missing\"}", lastBody);
        assertEquals("404 no such lesson", failed.get());
    }
}
