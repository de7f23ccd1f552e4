package com.valravia.plugins.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.valravia.plugins.download.disk.DiskCache;
import com.valravia.plugins.download.disk.DiskCacheConfig;
import com.valravia.plugins.download.interfaces.OnLoadListener;
import com.valravia.plugins.download.util.DownloadConfig;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;

import org.junit.After;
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
 * A task added to the downloader is fetched from the server (a course video of the stand-in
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
        // Gives the external storage directory 100000 total, free and available blocks, so StatFs
        // on it reports space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected wifi network the active one, so downloads see a usable link.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // the next test builds its own downloader, with its own config
        Downloader.getInstance(RuntimeEnvironment.getApplication(), null).release();
    }

    /** A cache folder that can't be made gives no cache; the next call, with a usable folder, opens one. */
    @Test
    public void diskCacheThatCannotOpenIsNotHandedOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A plain file. The cache path below uses it as a parent directory, which cannot be
        // created under a file.
        File file = folder.newFile("taken");
        // getInstance gives null rather than a cache that failed to open.
        assertNull(DiskCache.getInstance(app, new DiskCacheConfig().setPath(file.getPath() + "/cache")));

        DiskCache cache = DiskCache.getInstance(app, new DiskCacheConfig().setPath(folder.newFolder("cache").getPath()));
        // A freshly opened cache has no entry for an unknown key.
        assertNull(cache.get("missing"));
        cache.delete();
    }

    @Test
    public void addedTaskIsDownloadedMaskedAndReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // User 7 matches task.user and the 7 in the target path.
        Downloader downloader = Downloader.getInstance(app, new DownloadConfig().setUser("7"));
        final CountDownLatch done = new CountDownLatch(1);
        final List<String> failures = new ArrayList<>();
        downloader.registerListener(new OnLoadListener() {
            @Override public void onAddTask(DownloadTask downloadTask) { }
            @Override public void onStart(String taskId) { }
            // A failure also counts down, so the wait ends early and the assertion shows the
            // failure type and detail.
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
            // XORs bytes 0 to 127 with 0xFF. The expected array below applies the same mask, so a
            // change here must be mirrored there.
            for (int i = 0; i < 128; ++i) {
                bytes[i] ^= 0xFF;
            }
        });

        // The target file lies under the temp folder at download/7/42/427.wz1, and its parent
        // directories do not exist beforehand.
        File target = new File(folder.getRoot(), "download/7/42/427.wz1");
        TaskItem item = new TaskItem();
        item.url = backend.url() + "videos/c301-high.wz1";
        item.path = target.getPath();
        // With confusion on, the listener registered above for task id 42 masks the first buffer
        // of this item.
        item.confusion = true;
        DownloadTask task = new DownloadTask();
        task.taskId = "42";
        task.user = "7";
        task.title = "lesson";
        task.taskItems = new ArrayList<>();
        task.taskItems.add(item);
        downloader.add(task);

        long deadline = System.currentTimeMillis() + 15000;
        // Idles the main looper each round so listener calls posted there can run, waiting 100 ms
        // per round until the 15 s deadline.
        while (done.getCount() > 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, done.getCount());
        assertTrue(failures.toString(), failures.isEmpty());
        byte[] content = Files.readAllBytes(new File(StandInBackend.DATA, "files/videos/c301-high.wz1").toPath());
        byte[] written = Files.readAllBytes(target.toPath());
        // The lengths must match: masking changes bytes in place and adds none.
        assertEquals(content.length, written.length);
        byte[] expected = content.clone();
        // The expected file is the served bytes with the first 128 inverted, for example 0x00
        // becomes 0xFF and 0x0F becomes 0xF0.
        for (int i = 0; i < 128; i++) {
            expected[i] ^= 0xFF;
        }
        assertArrayEquals(expected, written);
        assertNotNull(task.confusion);
    }

    @Test
    public void pausedWaitingTaskIsReportedPaused() throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        byte[] video = Files.readAllBytes(new File(StandInBackend.DATA, "files/videos/c301-high.wz1").toPath());
        // This route holds its answer for up to 10 s until released, keeping the only download
        // slot busy.
        backend.route("held/c301-high.wz1", request -> {
            try {
                held.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new java.io.InterruptedIOException();
            }
            return new StandInBackend.Answer(200, video, "video/mp4");
        });
        Downloader downloader = Downloader.getInstance(RuntimeEnvironment.getApplication(),
                new DownloadConfig().setUser("7").setMaxThreadCount(1));
        Events events = new Events();
        downloader.registerListener(events);
        DownloadTask running = task("51", backend.url() + "held/c301-high.wz1", "download/7/51/517.wz1", false);
        DownloadTask waiting = task("52", backend.url() + "videos/c301-high.wz1", "download/7/52/527.wz1", false);
        downloader.add(running);
        downloader.add(waiting); // the one slot is taken, so it waits
        // State 3 is what a task reports while it waits for a free slot.
        assertEquals(3, waiting.state);

        // Toggles the waiting task, then releases the held route so the running download can
        // finish.
        downloader.startOrPause(waiting);
        held.countDown();

        // State 1 after the toggle, and the listener heard "52:1", so the change was reported and
        // not just stored on the task.
        assertEquals(1, waiting.state);
        assertTrue(events.states.toString(), events.states.contains("52:1"));
    }

    @Test
    public void packageIsUnpackedAndRemovedBeforeTheTaskIsReportedComplete() throws Exception {
        Downloader downloader = Downloader.getInstance(RuntimeEnvironment.getApplication(), new DownloadConfig().setUser("7"));
        // The archive lands at download/7/53/537_tar.gz, and all.json is expected beside it once
        // unpacked.
        File archive = new File(folder.getRoot(), "download/7/53/537_tar.gz");
        File unpacked = new File(archive.getParentFile(), "all.json");
        List<String> atComplete = new ArrayList<>();
        Events events = new Events() {
            // Records, at the moment of completion, whether unpacking and archive removal have
            // already happened.
            @Override public void onComplete(DownloadTask downloadTask, long size, long speed) {
                atComplete.add("all.json " + unpacked.exists() + ", archive " + archive.exists());
                super.onComplete(downloadTask, size, speed);
            }
        };
        downloader.registerListener(events);

        // unpack is true, so both unpacking and deleting the archive are on for this task.
        downloader.add(task("53", backend.url() + "signals/c301.tar.gz", "download/7/53/537_tar.gz", true));

        long deadline = System.currentTimeMillis() + 15000;
        while (events.done.getCount() > 0 && System.currentTimeMillis() < deadline) {
            events.done.await(100, TimeUnit.MILLISECONDS);
        }
        // Exactly one completion, with all.json present and the archive gone. An empty list means
        // the wait timed out or the task failed.
        assertEquals("[all.json true, archive false]", atComplete.toString());
    }

    /**
     * Builds a one-item task for user 7 at a path inside the temp folder. unpack turns on both
     * unpacking and deleting the archive.
     */
    private DownloadTask task(String id, String url, String path, boolean unpack) {
        TaskItem item = new TaskItem();
        item.url = url;
        item.path = new File(folder.getRoot(), path).getPath();
        item.uncompression = unpack;
        item.isDeleteZip = unpack;
        DownloadTask task = new DownloadTask();
        task.taskId = id;
        task.user = "7";
        task.title = "lesson";
        task.taskItems = new ArrayList<>();
        task.taskItems.add(item);
        return task;
    }

    /** Keeps the state changes ("id:state") and counts down on completion or failure. */
    private static class Events implements OnLoadListener {
        /**
         * A copy-on-write list, so the test can read it while callbacks add to it.
         */
        final List<String> states = new java.util.concurrent.CopyOnWriteArrayList<>();
        /**
         * Counts down once: the first completion or failure ends the wait.
         */
        final CountDownLatch done = new CountDownLatch(1);

        @Override public void onAddTask(DownloadTask downloadTask) { }
        @Override public void onStart(String taskId) { }
        @Override public void onFailed(String taskId, int type, String detail) { done.countDown(); }
        @Override public void onRetry(String taskId, int errorCode) { }
        @Override public void onStop(String taskId) { }
        @Override public void onComplete(DownloadTask downloadTask, long size, long speed) { done.countDown(); }
        @Override public void onProgress(String taskId, long speed, long completeSize, long size) { }
        @Override public void onError(String msg) { }
        @Override public void onDelete(String taskId) { }
        @Override public void onStateChange(String taskId, int status) { states.add(taskId + ":" + status); }
    }
}
