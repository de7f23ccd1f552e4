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

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.SdkWorker;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.ReportMode;
import com.valravia.hubble.sdk.service.JobSchedulerService;
import com.valravia.hubble.sdk.service.UploadService;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.valravia.hubble.sdk.utils.JobSchedulerUtil;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The keep-alive job that initSDK schedules restarts the upload service when its process is gone,
 * a service that does not connect in time is reported as restarted, and the app's foreground/background
 * changes are reported to the collector (the stand-in backend, picked by the Test deploy type).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProcessManagerTest {
    private StandInBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
        // the SDK's singletons belong to one process; each test here is a fresh process
        reset(HubbleStatisticsSDK.class, "sContext", null);
        reset(JobSchedulerUtil.class, "jobSchedulerUtil", null);
        reset(ProcessManager.class, "processManager", null);
        reset(SessionManager.class, "sInstance", null);
        // With the restriction off, any connected network counts, so uploads are not held back by
        // the shadow's network type.
        HubbleStatisticsSDK.setRestrictNetwork(false);
        HubbleStatisticsSDK.hubbleDeployType = HubbleConstants.HubbleDeployType.Test;
        UrlConstants.initApiHost();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        SdkWorker.stop();
    }

    /**
     * Sets a static field, private or not, to value. The null receiver means only static fields
     * can be reset this way.
     */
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
            // Makes bindService on the upload component connect straight to this in-process
            // binder.
            shadowOf(app).setComponentNameAndServiceForBindService(upload, service.onBind(intent));
        } else {
            // bindService for the upload component now fails, so the SDK never gets a connection.
            shadowOf(app).declareComponentUnbindable(upload);
        }
        AppInfo appInfo = new AppInfo();
        appInfo.type = "weishi";
        HubbleStatisticsSDK.initSDK(app, appInfo, ReportMode.realTime);
        // Runs the main-looper work that initSDK posted, such as the bind callback, before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a batch with the event reached the collector within the given time. */
    private boolean collected(String eventId, int millis) throws InterruptedException {
        // Polls every 50 ms, idling the main looper each round so posted work can run. For
        // example, 500 ms gives 10 checks and 15000 ms gives 300. It returns false once the rounds
        // run out.
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!backend.collector.events(eventId).isEmpty()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void keepAliveJobRestartsTheUploadServiceOnlyWhenItsProcessIsGone() {
        startSdk(true);
        // Takes the first pending job, which must be the one initSDK scheduled for the job service
        // with a 30 s minimum latency.
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        assertEquals(30000, job.getMinLatencyMillis());
        JobSchedulerService jobService = Robolectric.buildService(JobSchedulerService.class).create().get();
        ActivityManager am = app.getSystemService(ActivityManager.class);
        // Baseline count of bound connections. A restart of the upload service shows up as exactly
        // one more.
        int binds = shadowOf(app).getBoundServiceConnections().size();

        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo();
        main.processName = app.getPackageName();
        ActivityManager.RunningAppProcessInfo hubble = new ActivityManager.RunningAppProcessInfo();
        hubble.processName = app.getPackageName() + ":hubble";
        // Both the main process and the :hubble process are listed as running, so the job finds
        // the upload process alive and must not bind again.
        shadowOf(am).setProcesses(Arrays.asList(main, hubble));
        jobService.onStartJob(null);
        // Advances the looper six seconds so any work the job posted, delayed or not, has run
        // before the count is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(binds, shadowOf(app).getBoundServiceConnections().size());

        // Now only the main process is listed, so the job has to bind the upload service once
        // more.
        shadowOf(am).setProcesses(Collections.singletonList(main));
        jobService.onStartJob(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(binds + 1, shadowOf(app).getBoundServiceConnections().size());
        // the job asks to run again
        assertTrue(shadowOf(jobService).getIsRescheduleNeeded());
        // The job is still the only pending one: asking to run again does not add a second.
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }

    @Test
    public void uploadServiceThatDoesNotConnectIsReportedAsRestarted() throws Exception {
        startSdk(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four seconds in, no restart report may have reached the collector. After one more
        // second, it must. So the wait for a connection ends between 4 and 5 seconds of looper
        // time.
        assertFalse(collected("4721132146747392", 500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(collected("4721132146747392", 15000));
    }

    @Test
    public void foregroundAndBackgroundAreReported() throws Exception {
        startSdk(true);
        // setup() takes the activity to resumed, and this test expects that to be reported as
        // foreground.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertTrue("foreground", collected("5784814585145344", 15000));
        // The background event must not exist while the activity is still shown.
        assertTrue(backend.collector.events("5784812676343808").isEmpty());
        // Pausing and stopping the only activity sends the app to the background.
        screen.pause().stop();
        assertTrue("background", collected("5784812676343808", 15000));
    }
}
