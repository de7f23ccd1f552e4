package com.zenberix.downloader.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zenberix.BJVideoPlayerSDK;
import com.zenberix.downloader.download.db.DownloadDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * BASE-9: the video download SDK, started as its comment says (init, user DB, partner), asks the
 * video host of its deploy (a local server) for the video's play info and downloads the chosen
 * definition into the user's download folder, recorded in the user's database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoDownloadManagerTest {
    private HttpServer server;
    private volatile String playInfo;
    private final byte[] video = new byte[20000];
    private final List<String> forms = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/vod/video/getPlayUrl", exchange -> {
            forms.add(new java.util.Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            byte[] body = playInfo.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/v/42-low.mp4", exchange -> {
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        server.start();
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 7);
        }
        BJVideoPlayerSDK sdk = BJVideoPlayerSDK.getInstance();
        sdk.releaseDownloadClient();
        sdk.init(RuntimeEnvironment.getApplication());
        sdk.setCurUserDBName("u7.db");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The partner's loader with its test host (deploy 0) on the local server. */
    private VideoDownloadManager partner() throws Exception {
        VideoDownloadManager manager = VideoDownloadManager.getInstance();
        manager.initDownloadPartner(9, 0);
        Field host = manager.getInfoLoader().getClass().getDeclaredField("host");
        host.setAccessible(true);
        ((String[]) host.get(manager.getInfoLoader()))[0] = "http://127.0.0.1:" + server.getAddress().getPort();
        return manager;
    }

    private static class Result implements VideoDownloadManager.OnVideoInfoGetListener {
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
            for (int i = 0; i < 300 && outcome == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return outcome;
        }
    }

    @Test
    public void videoIsFetchedFromThePlayInfoIntoTheUsersDownloads() throws Exception {
        String cdn = "http://127.0.0.1:" + server.getAddress().getPort() + "/v/42-low.mp4";
        playInfo = "{\"code\":0,\"data\":{\"play_info\":{\"low\":{\"cdn_list\":[{\"enc_url\":\"" + cdn + "\"}]}}}}";
        VideoDownloadManager manager = partner();
        Result result = new Result();

        manager.addDownloadVideoTask("42.mp4", 42, "tk1", 0, VideoDownloadManager.VIDEO_NOT_ENCRYPT, result);

        assertEquals("ok", result.await());
        assertEquals(true, forms.get(0).contains("vid=42") && forms.get(0).contains("token=tk1"));
        DownloadManager.Task task = manager.getTask("42_low");
        for (int i = 0; i < 300 && task.state != DownloadManager.STATE_FINISHED; i++) {
            Thread.sleep(20);
        }
        assertEquals(DownloadManager.STATE_FINISHED, DownloadDBManager.getInstance().getState("42_low"));
        assertArrayEquals(video, Files.readAllBytes(new File(task.filePath).toPath()));
        assertEquals("u7.db", DownloadDBManager.getInstance().getDatabaseName());
    }

    @Test
    public void missingDefinitionOrRefusedVideoIsReported() throws Exception {
        VideoDownloadManager.mInstance = null;
        Result unready = new Result();
        VideoDownloadManager.getInstance().addDownloadVideoTask("42.mp4", 42, "tk1", 0, 0, unready);
        assertEquals("-999 sdk未初始化", unready.outcome);

        VideoDownloadManager manager = partner();
        playInfo = "{\"code\":0,\"data\":{\"play_info\":{\"high\":{\"cdn_list\":[{\"url\":\"http://127.0.0.1:9/h.mp4\"}]}}}}";
        Result missing = new Result();
        manager.addDownloadVideoTask("42.mp4", 42, "tk1", 0, 0, missing);
        assertEquals("-998 无此清晰度视频", missing.await());

        playInfo = "{\"code\":5003,\"msg\":\"token expired\"}";
        Result refused = new Result();
        manager.addDownloadVideoTask("42.mp4", 42, "tk1", 0, 0, refused);
        assertEquals("5003 token expired", refused.await());
        assertEquals(null, manager.getTask("42_low"));
    }
}
