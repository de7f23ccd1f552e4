package com.zenberix.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BASE-13: log lines go to the day's file under zenberix_logs; when the log server (a local server) says automatic upload is on, the folder is zipped and uploaded as Filedata, and
 * the zip goes; with it off, nothing is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZenbeRixFileLoggerTest {
    private HttpServer server;
    private volatile int state;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final ZenbeRixFileLogger logger = ZenbeRixFileLogger.getInstance();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            requests.add(exchange.getRequestURI().getPath() + " " + body.toString("ISO-8859-1"));
            byte[] answer = (exchange.getRequestURI().getPath().endsWith("log/getState")
                    ? "{\"code\":0,\"msg\":\"\",\"data\":{\"state\":" + state + "}}"
                    : "{\"code\":0,\"msg\":\"\",\"data\":{}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // the app sets no log environment, so the uploader uses its default (PROD) entry of the server lists
        Constants.SERVER[DeployType.PROD.ordinal()] = host;
        Constants.SERVER_FAST[DeployType.PROD.ordinal()] = host;
        // as App.initDeploy starts it
        logger.init(RuntimeEnvironment.getApplication(), "123", "333");
        logger.start();
    }

    @After
    public void tearDown() {
        logger.stop();
        server.stop(0);
    }

    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 300 && requests.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void daysLogIsZippedAndUploadedWhenTheServerAsks() throws Exception {
        state = 1;
        ZenbeRixFileLogger.i("Room", "entered 42");
        File day = new File(logger.getLogBaseDir() + "/zenberix/"
                + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + ".log");
        for (int i = 0; i < 100 && !(day.exists() && new String(Files.readAllBytes(day.toPath()), "UTF-8").contains("entered 42")); i++) {
            Thread.sleep(20);
        }
        assertTrue(new String(Files.readAllBytes(day.toPath()), "UTF-8").contains("I/Room: entered 42"));

        logger.checkAndUpload();
        waitFor(2);

        assertTrue(requests.get(0), requests.get(0).startsWith("/log/getState") && requests.get(0).contains("partner_id=123&user_number=333"));
        String upload = requests.get(1);
        assertTrue(upload.startsWith("/openapi/doc/uploadLogFile"));
        assertTrue(upload.contains("name=\"Filedata\"") && upload.contains("PK"));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "zenberix_logs.zip").exists());
    }

    @Test
    public void nothingIsUploadedWhileAutomaticUploadIsOff() throws Exception {
        state = 0;
        ZenbeRixFileLogger.i("Room", "entered 42");

        logger.checkAndUpload();
        waitFor(1);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, requests.size());
    }
}
