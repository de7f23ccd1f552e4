/*
 * Tests the video download SDK against the local backend. setUp releases any earlier download
 * client and re-inits the SDK with user database u7.db. partner() sets up partner 9 with deploy 0
 * and rewrites element 0 of the info loader's private host array, so play-info requests go to the
 * backend. Result collects the listener's outcome, and await polls the main looper for it. One
 * test follows a download to its finished file and database state. The other covers an
 * uninitialised manager, a missing definition and a refusal.
 */
package com.zenberix.downloader.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zenberix.BJVideoPlayerSDK;
import com.zenberix.downloader.download.db.DownloadDBManager;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The video download SDK, started as its comment says (init, user DB, partner), asks the
 * video host of its deploy (the stand-in backend, given the play info) for the video's play info and downloads the chosen
 * definition into the user's download folder, recorded in the user's database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoDownloadManagerTest {
    private StandInBackend backend;

    @Before
    public void setUp() {
        backend = StandIn.start();
        BJVideoPlayerSDK sdk = BJVideoPlayerSDK.getInstance();
        // Released before init so each test begins without a client left from an earlier one.
        sdk.releaseDownloadClient();
        sdk.init(RuntimeEnvironment.getApplication());
        sdk.setCurUserDBName("u7.db");
    }

    /** The partner's loader with its test host (deploy 0) on the stand-in backend. */
    private VideoDownloadManager partner() throws Exception {
        VideoDownloadManager manager = VideoDownloadManager.getInstance();
        manager.initDownloadPartner(9, 0);
        Field host = manager.getInfoLoader().getClass().getDeclaredField("host");
        host.setAccessible(true);
        ((String[]) host.get(manager.getInfoLoader()))[0] = backend.url().replaceAll("/$", "");
        return manager;
    }

    private static class Result implements VideoDownloadManager.OnVideoInfoGetListener {
        /**
         * Volatile because the listener may set it on another thread while await reads it.
         */
        volatile String outcome;

        @Override
        public void onVideoInfoGetSuccess() {
            outcome = "ok";
        }

        @Override
        public void onVideoInfoGetFailed(VideoNetExceptionBean bean) {
            outcome = bean.getCode() + " " + bean.getMessage();
        }

        String await() throws InterruptedException {
            // At most 300 rounds of 20 ms (about 6 s); returns null if no outcome came.
            for (int i = 0; i < 300 && outcome == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return outcome;
        }
    }

    @Test
    public void videoIsFetchedFromThePlayInfoIntoTheUsersDownloads() throws Exception {
        String cdn = backend.url() + "videos/c201-low.mp4";
        // Play info with only a "low" definition whose single CDN entry's enc_url points at the
        // backend's file; the task is later looked up as "42_low".
        backend.answer("/vod/video/getPlayUrl", 200, "{\"code\":0,\"data\":{\"play_info\":{\"low\":{\"cdn_list\":[{\"enc_url\":\"" + cdn + "\"}]}}}}");
        VideoDownloadManager manager = partner();
        Result result = new Result();

        manager.addDownloadVideoTask("42.mp4", 42, "tk1", 0, VideoDownloadManager.VIDEO_NOT_ENCRYPT, result);

        assertEquals("ok", result.await());
        String form = backend.last("/vod/video/getPlayUrl").body;
        assertEquals(true, form.contains("vid=42") && form.contains("token=tk1"));
        DownloadManager.Task task = manager.getTask("42_low");
        // Polls the task's in-memory state without idling the looper, for about 6 s at most.
        for (int i = 0; i < 300 && task.state != DownloadManager.STATE_FINISHED; i++) {
            Thread.sleep(20);
        }
        assertEquals(DownloadManager.STATE_FINISHED, DownloadDBManager.getInstance().getState("42_low"));
        assertArrayEquals(Files.readAllBytes(new File(StandInBackend.DATA, "files/videos/c201-low.mp4").toPath()), Files.readAllBytes(new File(task.filePath).toPath()));
        assertEquals("u7.db", DownloadDBManager.getInstance().getDatabaseName());
    }

    @Test
    public void missingDefinitionOrRefusedVideoIsReported() throws Exception {
        // Clearing the singleton gives getInstance a manager with no partner set up. The outcome
        // is read at once, without await, so the failure is reported during the call.
        VideoDownloadManager.mInstance = null;
        Result unready = new Result();
        VideoDownloadManager.getInstance().addDownloadVideoTask("42.mp4", 42, "tk1", 0, 0, unready);
        assertEquals("-999 sdk未初始化", unready.outcome);

        VideoDownloadManager manager = partner();
        // Only a "high" definition is offered, so the request with definition 0 is reported as
        // -998.
        backend.answer("/vod/video/getPlayUrl", 200, "{\"code\":0,\"data\":{\"play_info\":{\"high\":{\"cdn_list\":[{\"url\":\"http://127.0.0.1:9/h.mp4\"}]}}}}");
        Result missing = new Result();
        manager.addDownloadVideoTask("42.mp4", 42, "tk1", 0, 0, missing);
        assertEquals("-998 无此清晰度视频", missing.await());

        backend.answer("/vod/video/getPlayUrl", 200, "{\"code\":5003,\"msg\":\"token expired\"}");
        Result refused = new Result();
        manager.addDownloadVideoTask("42.mp4", 42, "tk1", 0, 0, refused);
        assertEquals("5003 token expired", refused.await());
        // Neither failure left a task behind.
        assertEquals(null, manager.getTask("42_low"));
    }
}
