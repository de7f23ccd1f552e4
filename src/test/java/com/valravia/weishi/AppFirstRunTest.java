package com.valravia.weishi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first start of this app version tells the Test host (the stand-in backend, started before
 * the app) once; a later start of the same version does not.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFirstRunTest {
    private static StandInBackend backend;

    @BeforeClass
    public static void startHost() {
        backend = StandIn.start();
    }

    private static void waitForReports(int count) throws InterruptedException {
        for (int i = 0; i < 100 && backend.requests("updateUserNumber").size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void firstStartOfTheVersionIsReportedOnce() throws Exception {
        waitForReports(1);
        assertEquals("2.7.1", backend.last("updateUserNumber").param("appVersion"));

        RuntimeEnvironment.getApplication().onCreate();
        waitForReports(2);
        Thread.sleep(300);
        assertEquals(1, backend.requests("updateUserNumber").size());
    }
}
