package com.valravia.hubble.sdk.mananger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.ReportMode;
import com.valravia.hubble.sdk.service.JobSchedulerService;
import com.valravia.hubble.sdk.service.UploadService;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.valravia.hubble.sdk.utils.JobSchedulerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BASE-4: the keep-alive job that initSDK schedules restarts the upload service when its process is gone,
 * a service that does not connect in time is reported as restarted, and the app's foreground/background
 * changes are reported to the collector (a local server picked by the Test deploy type).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProcessManagerTest {
    private HttpServer server;
    private final List<String> batches = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            if (exchange.getRequestURI().getPath().endsWith("/api/log/batch")) {
                batches.add(out.toString("UTF-8"));
            }
            byte[] answer = "{\"code\":0}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // the SDK's singletons belong to one process; each test here is a fresh process
        reset(HubbleStatisticsSDK.class, "sContext", null);
        reset(JobSchedulerUtil.class, "jobSchedulerUtil", null);
        reset(ProcessManager.class, "processManager", null);
        reset(SessionManager.class, "sInstance", null);
        HubbleStatisticsSDK.setRestrictNetwork(false);
        HubbleStatisticsSDK.hubbleDeployType = HubbleConstants.HubbleDeployType.Test;
        UrlConstants.HUBBLE_HOST[HubbleConstants.HubbleDeployType.Test.ordinal()] =
                "http://127.0.0.1:" + server.getAddress().getPort();
        UrlConstants.initApiHost();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the SDK as the app does; the upload service connects only when bindable. */
    private void startSdk(boolean bindable) {
        ComponentName upload = new ComponentName(app, UploadService.class);
        if (bindable) {
            Intent intent = new Intent(app, UploadService.class);
            intent.putExtra(UploadService.BUNDLE_DATA_DEPLOY_MODE, HubbleConstants.HubbleDeployType.Test.name());
            UploadService service = Robolectric.buildService(UploadService.class, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(upload, service.onBind(intent));
        } else {
            shadowOf(app).declareComponentUnbindable(upload);
        }
        AppInfo appInfo = new AppInfo();
        appInfo.type = "weishi";
        HubbleStatisticsSDK.initSDK(app, appInfo, ReportMode.realTime);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a batch with the event reached the collector within the given time. */
    private boolean collected(String eventId, int millis) throws InterruptedException {
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String batch : batches) {
                if (batch.contains(eventId)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void keepAliveJobRestartsTheUploadServiceOnlyWhenItsProcessIsGone() {
        startSdk(true);
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        assertEquals(30000, job.getMinLatencyMillis());
        JobSchedulerService jobService = Robolectric.buildService(JobSchedulerService.class).create().get();
        ActivityManager am = app.getSystemService(ActivityManager.class);
        int binds = shadowOf(app).getBoundServiceConnections().size();

        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo();
        main.processName = app.getPackageName();
        ActivityManager.RunningAppProcessInfo hubble = new ActivityManager.RunningAppProcessInfo();
        hubble.processName = app.getPackageName() + ":hubble";
        shadowOf(am).setProcesses(Arrays.asList(main, hubble));
        jobService.onStartJob(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(binds, shadowOf(app).getBoundServiceConnections().size());

        shadowOf(am).setProcesses(Collections.singletonList(main));
        jobService.onStartJob(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(binds + 1, shadowOf(app).getBoundServiceConnections().size());
        // the job asks to run again
        assertTrue(shadowOf(jobService).getIsRescheduleNeeded());
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }

    @Test
    public void uploadServiceThatDoesNotConnectIsReportedAsRestarted() throws Exception {
        startSdk(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(collected("4721132146747392", 500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(collected("4721132146747392", 15000));
    }

    @Test
    public void foregroundAndBackgroundAreReported() throws Exception {
        startSdk(true);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertTrue("foreground", collected("5784814585145344", 15000));
        assertFalse(batches.toString().contains("5784812676343808"));
        screen.pause().stop();
        assertTrue("background", collected("5784812676343808", 15000));
    }
}
