/*
 * Runs OkDLCore download tasks against the local server from StandIn.start() and compares each
 * saved file byte for byte with VIDEO on disk. Every task is built through createTask with a data
 * source, a user id, a folder and a ProgressAdapter that stores the finish or error Progress in an
 * AtomicReference. Work runs on background threads and callbacks come through the main looper, so
 * each test sleeps and idles the looper until a callback lands or a bound runs out. The three data
 * sources hand in one plain item, an item whose first fetch names a missing file, and an item held
 * back until the test releases it.
 */
package com.valravia.android.zenberix_download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.valravia.android.zenberix_download.download.DLExecuteDispatcher;
import com.valravia.android.zenberix_download.download.IDLTask;
import com.valravia.android.zenberix_download.download.Progress;
import com.valravia.android.zenberix_download.listener.FetchDataListener;
import com.valravia.android.zenberix_download.listener.IDLData;
import com.valravia.android.zenberix_download.listener.ProgressListener;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.valravia.android.zenberix_download.model.TaskItem;
import com.valravia.android.zenberix_network.OkCore;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A download task asks its data source for the items, fetches each from the server (a video of the
 * stand-in backend) into
 * the task's folder and reports the finish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkDLCoreTest {
    /**
     * The file the server serves, read straight from disk as the expected bytes.
     */
    private static final File VIDEO = new File(StandInBackend.DATA, "files/videos/c201-low.mp4");
    /**
     * Static so that the nested data-source classes can read the url that setUp sets.
     */
    private static String itemUrl;

    /** The caller's data source: one item and its session, as the course download hands them in. */
    public static class OneItemData implements IDLData {
        @Override
        public List<TaskItem> getDLData(Progress progress, boolean cancelDLAll, FetchDataListener listener) {
            // Describes one item with the relative folder "v" and the name "a.mp4", so the file
            // lands at <task folder>/v/a.mp4. totalSize comes from the file on disk and dlPage is
            // a one-element array.
            TaskItem item = new TaskItem();
            item.tag = "item-1";
            item.url = itemUrl;
            item.folder = "v";
            item.fileName = "a.mp4";
            item.totalSize = VIDEO.length();
            item.dlPage = new int[1];
            // The session list is handed back through the Progress passed in, not through the
            // return value.
            progress.sessionInfos = Collections.singletonList(new SessionInfo());
            return Collections.singletonList(item);
        }
    }

    /** As OneItemData, but the first fetch names a file the server doesn't have. */
    public static class MissingThenFoundData extends OneItemData {
        /**
         * Counts calls to getDLData; only call 0 gets the broken url.
         */
        private int fetches;

        @Override
        public List<TaskItem> getDLData(Progress progress, boolean cancelDLAll, FetchDataListener listener) {
            List<TaskItem> items = super.getDLData(progress, cancelDLAll, listener);
            // Post-increment means the first call sees 0 and swaps the file name for missing.mp4,
            // while every later call keeps the good url.
            if (fetches++ == 0) {
                items.get(0).url = itemUrl.replace("c201-low.mp4", "missing.mp4");
            }
            return items;
        }
    }

    /** As OneItemData, but the fetch holds on until the test lets it go. */
    public static class HeldData extends OneItemData {
        /**
         * fetching opens once the worker has entered getDLData, and go lets it continue; both are
         * one-shot latches.
         */
        final transient CountDownLatch fetching = new CountDownLatch(1);
        final transient CountDownLatch go = new CountDownLatch(1);

        @Override
        public List<TaskItem> getDLData(Progress progress, boolean cancelDLAll, FetchDataListener listener) {
            fetching.countDown();
            try {
                // Waits at most 5 seconds, so a test that never counts down go still ends.
                go.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return super.getDLData(progress, cancelDLAll, listener);
        }
    }

    @Before
    public void setUp() {
        // The url of the video on the server started for this test, read by the data sources at
        // fetch time.
        itemUrl = StandIn.start().url() + "videos/c201-low.mp4";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1 << 20 (1,048,576) total, free and available blocks for external storage, so
        // any free-space check sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // OkCore is set up with the application before any task makes a request.
        OkCore.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void taskDownloadsItemsOfItsDataSource() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
        AtomicReference<Progress> finished = new AtomicReference<>();
        IDLTask task = taskReportingFinish("lesson-7", new OneItemData(), folder, finished);
        task.start();
        // Runs up to 500 rounds of a 10 ms sleep and a looper idle, about five seconds, and stops
        // as soon as onDLFinish has stored a Progress.
        for (int i = 0; i < 500 && finished.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Progress.FINISH, finished.get().status);
        // The saved file must equal the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(VIDEO.toPath()), Files.readAllBytes(new File(folder, "v/a.mp4").toPath()));
    }

    /** A task that failed is reconnected with its item's own url when the item has no CDN list. */
    @Test
    public void failedTaskDownloadsWhenReconnected() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl2");
        AtomicReference<Progress> failed = new AtomicReference<>();
        AtomicReference<Progress> finished = new AtomicReference<>();
        // This task also keeps the error Progress, so the test can wait for the failed first
        // attempt.
        IDLTask task = OkDLCore.getInstance().createTask("lesson-8")
                .setDataSource(new MissingThenFoundData())
                .userId("u1")
                .filePath(folder.getPath())
                .register(new ProgressAdapter() {
                    @Override
                    public void onDLError(Progress progress) {
                        failed.set(progress);
                    }

                    @Override
                    public void onDLFinish(Progress progress) {
                        finished.set(progress);
                    }
                });
        task.start();
        for (int i = 0; i < 500 && failed.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first fetch named missing.mp4, so the first attempt ends in ERROR.
        assertEquals(Progress.ERROR, failed.get().status);

        // After reconnect the task is expected to end in FINISH with the right file, and the loop
        // below waits on onDLFinish.
        task.reconnect();
        for (int i = 0; i < 500 && finished.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The status is read from the task itself rather than from the callback's Progress.
        assertEquals(Progress.FINISH, task.getProgress().status);
        assertArrayEquals(Files.readAllBytes(VIDEO.toPath()), Files.readAllBytes(new File(folder, "v/a.mp4").toPath()));
    }

    /** A pause while the worker is still fetching the items keeps the task from downloading them. */
    @Test
    public void pauseWhileFetchingStopsTheDownload() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl3");
        HeldData data = new HeldData();
        AtomicReference<Progress> finished = new AtomicReference<>();
        IDLTask task = taskReportingFinish("lesson-9", data, folder, finished);
        task.start();
        // Waits until the worker is inside getDLData, so the pause lands while the items are still
        // being fetched.
        data.fetching.await(5, TimeUnit.SECONDS);
        task.pause();
        // Released only after the pause, so the worker returns its items into a paused task.
        data.go.countDown();
        // Waits up to about five seconds until the dispatcher's executor has no active threads, so
        // the worker is done before the checks. The looper is then idled once for any posted
        // callbacks.
        for (int i = 0; i < 500 && DLExecuteDispatcher.getInstance().executorService().getActiveCount() > 0; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(finished.get());
        assertEquals(Progress.PAUSE, task.getProgress().status);
        // No finish report, a PAUSE status and no file together show that the items returned after
        // the pause were not downloaded.
        assertFalse(new File(folder, "v/a.mp4").exists());
    }

    /**
     * Shared builder for tasks that only need their finish Progress recorded.
     */
    private static IDLTask taskReportingFinish(String tag, IDLData data, File folder, AtomicReference<Progress> finished) {
        return OkDLCore.getInstance().createTask(tag)
                .setDataSource(data)
                .userId("u1")
                .filePath(folder.getPath())
                .register(new ProgressAdapter() {
                    @Override
                    public void onDLFinish(Progress progress) {
                        finished.set(progress);
                    }
                });
    }

    /**
     * Empty defaults for every other ProgressListener callback, so each test overrides only the
     * ones it waits on.
     */
    private abstract static class ProgressAdapter implements ProgressListener {
        public void onDLStart(Progress progress) { }
        public void onDLWaiting(Progress progress) { }
        public void onDLPause(Progress progress) { }
        public void onDLDelete(Progress progress) { }
        public void onDLProgress(Progress progress) { }
        public void onDLError(Progress progress) { }
        public void onInfo(int type, String msg) { }
        public void onFetchDataSuccess(List<SessionInfo> sessionInfos, String defSession, String tag) { }
        public void onFetchDataFailed(String message) { }
        public void onDLItemFinish(String letUUID, String letUrl) { }
    }
}
