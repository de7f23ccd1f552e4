package com.valravia.plugins.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.valravia.plugins.download.interfaces.OnLoadListener;
import com.valravia.plugins.download.util.DownloadConfig;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * BASE-8: a task added to the downloader is fetched from the server (a course video of the stand-in
 * backend) into its file, its first
 * buffer masked by the task's confusion listener, and the listeners hear of its completion.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInBackend backend;

    @Before
    public void setUp() {
        backend = StandIn.start();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void addedTaskIsDownloadedMaskedAndReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Downloader downloader = Downloader.getInstance(app, new DownloadConfig().setUser("7"));
        final CountDownLatch done = new CountDownLatch(1);
        final List<String> failures = new ArrayList<>();
        downloader.registerListener(new OnLoadListener() {
            @Override public void onAddTask(DownloadTask downloadTask) { }
            @Override public void onStart(String taskId) { }
            @Override public void onFailed(String taskId, int type, String detail) { failures.add(type + " " + detail); done.countDown(); }
            @Override public void onRetry(String taskId, int errorCode) { }
            @Override public void onStop(String taskId) { }
            @Override public void onComplete(DownloadTask downloadTask, long size, long speed) { done.countDown(); }
            @Override public void onProgress(String taskId, long speed, long completeSize, long size) { }
            @Override public void onError(String msg) { }
            @Override public void onDelete(String taskId) { }
            @Override public void onStateChange(String taskId, int status) { }
        });
        // The masking the app registers for its lesson videos: the first 128 bytes inverted.
        ObserverConfusionManager.getInstance().register("42", (taskId, bytes) -> {
            for (int i = 0; i < 128; ++i) {
                bytes[i] ^= 0xFF;
            }
        });

        File target = new File(folder.getRoot(), "download/7/42/427.wz1");
        TaskItem item = new TaskItem();
        item.url = backend.url() + "videos/c301-high.wz1";
        item.path = target.getPath();
        item.confusion = true;
        DownloadTask task = new DownloadTask();
        task.taskId = "42";
        task.user = "7";
        task.title = "lesson";
        task.taskItems = new ArrayList<>();
        task.taskItems.add(item);
        downloader.add(task);

        long deadline = System.currentTimeMillis() + 15000;
        while (done.getCount() > 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, done.getCount());
        assertTrue(failures.toString(), failures.isEmpty());
        byte[] content = Files.readAllBytes(new File(StandInBackend.DATA, "files/videos/c301-high.wz1").toPath());
        byte[] written = Files.readAllBytes(target.toPath());
        assertEquals(content.length, written.length);
        byte[] expected = content.clone();
        for (int i = 0; i < 128; i++) {
            expected[i] ^= 0xFF;
        }
        assertArrayEquals(expected, written);
        assertNotNull(task.confusion);
    }
}
