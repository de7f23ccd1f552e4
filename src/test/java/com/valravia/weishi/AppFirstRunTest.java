package com.valravia.weishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * APP-2: the first start of this app version tells the Test host (started before the app) once; a
 * later start of the same version does not.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFirstRunTest {
    private static HttpServer server;
    private static final List<String> reports = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startHost() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/m/sys/api/updateUserNumber", exchange -> {
            reports.add(exchange.getRequestURI().getQuery());
            byte[] answer = "{\"code\":200,\"msg\":\"\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopHost() {
        server.stop(0);
    }

    private static void waitForReports(int count) throws InterruptedException {
        for (int i = 0; i < 100 && reports.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void firstStartOfTheVersionIsReportedOnce() throws Exception {
        waitForReports(1);
        assertTrue(reports.get(0), reports.get(0).startsWith("appVersion=2.7.1"));

        RuntimeEnvironment.getApplication().onCreate();
        waitForReports(2);
        Thread.sleep(300);
        assertEquals(1, reports.size());
    }
}
