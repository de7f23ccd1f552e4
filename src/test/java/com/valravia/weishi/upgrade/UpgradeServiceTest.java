/*
 * Runs UpgradeService directly from a hand-built start intent, once with the backend's APK URL and
 * once with a path the backend does not serve. setUp takes the application and starts a fresh
 * backend before each test. Each test pumps the main looper in a bounded loop, then checks what
 * the shadow application recorded: the started installer activity, the saved file and the
 * broadcast intents.
 */
package com.valravia.weishi.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/** The upgrade download: UpgradeService fetches the APK from the stand-in backend, reports progress and opens the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeServiceTest {

    private StandInBackend backend;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend = StandIn.start();
    }

    @Test
    public void downloadedApkIsHandedToTheInstallerThroughTheFileProvider() throws Exception {
        // force_upgrade is set here, and the check below looks for broadcasts with the
        // com.valravia.weishi.upgrade_force action that carry a positive upgrade_progress.
        Intent start = new Intent(app, UpgradeService.class)
                .putExtra("apk_url", backend.app.data.getAsJsonObject("version").get("url").getAsString())
                .putExtra("force_upgrade", true);
        // Flags 0 and start id 1, the values of a first start.
        Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1);

        Intent install = null;
        // Polls at most 250 rounds of 20 ms (about 5 s), ending as soon as any started activity is
        // recorded.
        for (int i = 0; i < 250 && install == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }

        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.valravia.weishi.upgradefileprovider", install.getData().getAuthority());
        // Only the sizes are compared: the file saved as weishi.sk in external storage must be as
        // long as the APK under StandInBackend.DATA.
        assertEquals(new File(StandInBackend.DATA, "files/app/weishi-2.8.0.apk").length(), new File(Environment.getExternalStorageDirectory(), "weishi.sk").length());
        boolean progressReported = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            progressReported |= "com.valravia.weishi.upgrade_force".equals(broadcast.getAction())
                    && broadcast.getIntExtra("upgrade_progress", 0) > 0;
        }
        assertTrue(progressReported);
    }

    @Test
    public void failedDownloadIsRetriedThenReportedWithoutInstalling() throws Exception {
        Intent start = new Intent(app, UpgradeService.class)
                .putExtra("apk_url", backend.url() + "app/missing.apk");
        Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1);

        boolean failReported = false;
        // Allows a longer wait than the success case: 300 rounds, each advancing the main looper
        // by one second of virtual time. Work posted with a delay, such as a later attempt,
        // therefore becomes due without the test waiting that long in real time.
        for (int i = 0; i < 300 && !failReported; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
                failReported |= broadcast.getBooleanExtra("upgrade_fail", false);
            }
        }

        assertTrue(failReported);
        // The failure ends with no activity started, so no installer intent went out.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
