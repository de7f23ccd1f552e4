package com.valravia.hubble.sdk;

import android.content.ServiceConnection;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stops what a test started in the statistics SDK before Robolectric resets the test. Bound in the test's own
 * process, the upload service hands the app info it gets back to the SDK (HubbleStatisticsSDK.setAppInfo), which
 * queues it to the service again, so the SDK's one worker (MessageManagerImpl.mExecutor) writes preferences without
 * end. Robolectric's reset of QueuedWork, which takes no lock, can drop a write the worker has just queued; the
 * worker then waits for that write for good, and every later call of the SDK in the JVM waits behind it.
 */
public final class SdkWorker {

    private SdkWorker() {
    }

    /** Unbinds the upload service and waits until the worker has run every task it holds. */
    public static void stop() throws Exception {
        Field connection = HubbleStatisticsSDK.class.getDeclaredField("sConnection");
        connection.setAccessible(true);
        ((ServiceConnection) connection.get(null)).onServiceDisconnected(null);
        Field executor = MessageManagerImpl.class.getDeclaredField("mExecutor");
        executor.setAccessible(true);
        // twice: the task running when the service was unbound may still queue one more
        for (int i = 0; i < 2; i++) {
            ((ExecutorService) executor.get(null)).submit(() -> { }).get(15, TimeUnit.SECONDS);
        }
    }
}
