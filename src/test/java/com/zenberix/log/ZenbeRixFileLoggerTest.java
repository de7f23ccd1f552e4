/*
 * Tests the file logger's daily log and its upload. Each test starts a fresh backend and starts
 * the shared singleton logger for partner 123 and user number 333 in the Test environment;
 * tearDown stops it. waitFor polls the backend's request list while pumping the main looper, so
 * assertions can read the requests in the order they arrived.
 */
package com.zenberix.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log lines go to the day's file under zenberix_logs; when the log server (the stand-in backend) says automatic upload is on, the folder is zipped and uploaded as Filedata, and
 * the zip goes; with it off, nothing is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZenbeRixFileLoggerTest {
    private StandInBackend backend;
    /**
     * The singleton is the same object in every test, so tearDown must stop it before the next
     * setUp starts it again.
     */
    private final ZenbeRixFileLogger logger = ZenbeRixFileLogger.getInstance();

    @Before
    public void setUp() {
        // A new backend per test starts with an empty request list, which the indexes below depend
        // on.
        backend = StandIn.start();
        // as App starts it under the Test deploy type
        logger.init(RuntimeEnvironment.getApplication(), "123", "333");
        logger.setEnvironment(DeployType.TEST);
        logger.start();
    }

    @After
    public void tearDown() {
        logger.stop();
    }

    private void waitFor(int count) throws InterruptedException {
        // Up to 300 polls of 20 ms, about 6 s; the fixed wait and final idle after the loop let
        // follow-up work such as removing the zip finish.
        for (int i = 0; i < 300 && backend.requests.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void daysLogIsZippedAndUploadedWhenTheServerAsks() throws Exception {
        ZenbeRixFileLogger.i("Room", "entered 42");
        // The day file is the log base dir, then /zenberix/, then the yyyyMMdd date, then .log;
        // the loop allows up to 2 s for the write to land.
        File day = new File(logger.getLogBaseDir() + "/zenberix/"
                + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + ".log");
        for (int i = 0; i < 100 && !(day.exists() && new String(Files.readAllBytes(day.toPath()), "UTF-8").contains("entered 42")); i++) {
            Thread.sleep(20);
        }
        // A line is written as the level letter, a slash, the tag, a colon and the message.
        assertTrue(new String(Files.readAllBytes(day.toPath()), "UTF-8").contains("I/Room: entered 42"));

        logger.checkAndUpload();
        // Two requests are expected: the state check, then the upload.
        waitFor(2);

        StandInBackend.Request check = backend.requests.get(0);
        // The check is a form body carrying the partner id and user number given to init.
        assertTrue(check.toString(), check.path.equals("/log/getState") && check.body.contains("partner_id=123&user_number=333"));
        String upload = backend.requests.get(1).path + " " + backend.requests.get(1).body;
        assertTrue(upload.startsWith("/openapi/doc/uploadLogFile"));
        // A zip archive starts with the bytes PK, so their presence in the multipart body shows
        // the zipped folder was sent.
        assertTrue(upload.contains("name=\"Filedata\"") && upload.contains("PK"));
        // The zip is deleted once it has been uploaded.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "zenberix_logs.zip").exists());
    }

    @Test
    public void nothingIsUploadedWhileAutomaticUploadIsOff() throws Exception {
        // A logState of 0 in the backend's answer turns automatic upload off.
        backend.collector.data.addProperty("logState", 0);
        ZenbeRixFileLogger.i("Room", "entered 42");

        logger.checkAndUpload();
        waitFor(1);
        // The extra 500 ms and looper idle give a late upload time to show up.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the state check reached the backend.
        assertEquals(1, backend.requests.size());
    }
}
