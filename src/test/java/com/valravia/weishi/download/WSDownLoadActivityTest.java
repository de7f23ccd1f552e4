package com.valravia.weishi.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sun.net.httpserver.HttpServer;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.download.manager.WSVideoDownloadManager;
import com.valravia.weishi.download.series.SeriesCourseActivity;
import com.valravia.weishi.model.VideoDownLoadModel;
import com.valravia.weishi.model.VideoDownloadItemModel;
import com.valravia.weishi.rn.wsCaptcha.WSCommonPackage;
import com.valravia.weishi.rn.wsDownload.WSDownloadPackage;
import com.valravia.weishi.room.playback.PlaybackActivity;
import com.valravia.weishi.utils.CookieUtil;
import com.valravia.weishi.utils.DeployUtil;
import com.valravia.weishi.utils.StorageUtil;
import com.zenberix.pbvm.utils.LPJsonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * APP-22/23/24: the download screen that JS opens, its downloaded tab (expiry label, delete), playing a
 * downloaded course after the Test host's entitlement check, and the series screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WSDownLoadActivityTest {

    private HttpServer server;
    private volatile String expiration;
    private final List<String> queries = new ArrayList<>();
    private Activity host;
    private ReactApplicationContext ctx;
    private WSVideoDownloadManager store;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = host.getApplication();
        DeployUtil.setDeployType(app, AppConstants.DeployType.Test);
        AppConstants.userId = "u7";
        CookieUtil.setCookie(app, "_const_weishi_id_=s1");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/m/course/getExpirationTime", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = expiration.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ctx = new ReactApplicationContext(app);
        new WSCommonPackage().createNativeModules(ctx).forEach(ctx::addNativeModule);
        new WSDownloadPackage().createNativeModules(ctx).forEach(ctx::addNativeModule);
        ctx.onHostResume(host);
        store = WSVideoDownloadManager.getInstance(app, 3);
    }

    @After
    public void tearDown() {
        server.stop(0);
        store.release();
        DeployUtil.initDeployType(AppConstants.DeployType.Product);
    }

    /** A finished download as DownloadControl stores it: a single course (type 1) or one lesson of a series (2). */
    private void stored(String courseId, String seriesId, String expirationTime, boolean permission) {
        new File(StorageUtil.getSaveDirector(host) + "/download/u7/" + courseId).mkdirs();
        VideoDownloadItemModel item = new VideoDownloadItemModel();
        VideoDownloadItemModel.CourseItem lesson = new VideoDownloadItemModel.CourseItem();
        lesson.courseId = courseId;
        lesson.courseName = "L" + courseId;
        lesson.videoType = 1;
        lesson.expirationTime = expirationTime;
        lesson.havePermission = permission;
        lesson.size = 4096;
        item.courseItems.add(lesson);
        VideoDownLoadModel model = new VideoDownLoadModel();
        if (seriesId != null) {
            item.isSeriesCourse = true;
            item.havePermission = permission;
            item.seriesName = "S";
            item.seriesExpirationTime = expirationTime;
            item.seriesCacheCount = "5";
            item.purchaseId = "p1";
            VideoDownLoadModel series = store.getSeriesCourse(seriesId);
            if (series != null) {
                VideoDownloadItemModel old = LPJsonUtils.parseString(series.content, VideoDownloadItemModel.class);
                old.courseItems.add(lesson);
                series.content = LPJsonUtils.toString(old);
                store.save(series);
                return;
            }
        }
        model.content = LPJsonUtils.toString(item);
        model.userNumber = "u7";
        model.courseType = seriesId == null ? 1 : 2;
        model.seriesId = seriesId == null ? "" : seriesId;
        model.courseId = courseId;
        store.save(model);
    }

    /** JS opens the download screen and the user turns to the "downloaded" tab. */
    private Activity openDownloadedTab() {
        ctx.callNativeMethod("WSDownloadModule", "toDownloadPage");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WSDownLoadActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(WSDownLoadActivity.class, intent).setup().get();
        ((ViewPager) screen.findViewById(R.id.activity_download_vp)).setCurrentItem(1);
        idle();
        return screen;
    }

    private static View row(Activity screen, int index) {
        RecyclerView list = screen.findViewById(R.id.weishi_fragment_have_download_rv);
        return list.getChildAt(index);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row and waits for the Test host's answer to reach the main thread. */
    private void tapAndWait(View row) throws Exception {
        int before = queries.size();
        row.findViewById(R.id.weishi_download_card_ll).performClick();
        for (int i = 0; i < 200 && queries.size() == before; i++) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private List<String> events(String name) {
        List<String> data = new ArrayList<>();
        for (DeviceEventManagerModule.Event event : ctx.getEmittedEvents()) {
            if (event.eventName.equals(name)) {
                data.add((String) event.data);
            }
        }
        return data;
    }

    @Test
    public void downloadedTabShowsExpiryAndDeletesTheChosenCoursesForJs() {
        stored("c41", "s4", "4102444800000", true); // a series lesson's id need not be a number
        stored("44", "s4", "4102444800000", true);
        stored("42", null, "1000", true);
        stored("43", null, "0", true);
        Activity screen = openDownloadedTab();

        // newest first; a future expiry (here of a series) shows its date, a past one reads "expired", "0" hides it
        assertEquals(View.INVISIBLE, row(screen, 0).findViewById(R.id.weishi_download_card_expire_tv).getVisibility());
        assertEquals("已过期", ((TextView) row(screen, 1).findViewById(R.id.weishi_download_card_expire_tv)).getText().toString());
        assertTrue(((TextView) row(screen, 2).findViewById(R.id.weishi_download_card_expire_tv)).getText().toString().startsWith("过期时间：2100"));

        screen.findViewById(R.id.weishi_fragment_have_download_delete_ll).performClick();
        row(screen, 1).findViewById(R.id.weishi_download_card_ll).performClick();
        row(screen, 2).findViewById(R.id.weishi_download_card_ll).performClick();
        screen.findViewById(R.id.weishi_fragment_have_download_delete_confirm_tv).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        assertEquals("[{\"courseId\":\"42\"}, {\"courseId\":\"c41\"}, {\"courseId\":\"44\"}]", events("courseDeleted").get(0));
        for (String course : new String[]{"42", "c41", "44"}) {
            assertFalse(course, new File(StorageUtil.getSaveDirector(host) + "/download/u7/" + course).exists());
        }
        assertEquals("43", store.getAllCourse("u7").get(0).courseId);
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.weishi_fragment_have_download_rv)).getAdapter().getItemCount());
    }

    @Test
    public void downloadedCoursePlaysOfflineWhenTheHostStillGrantsIt() throws Exception {
        stored("42", null, "1000", true);
        expiration = "{\"code\":200,\"msg\":\"\",\"data\":{\"havePermission\":true,\"effectiveTime\":\"2000\"}}";
        Activity screen = openDownloadedTab();

        tapAndWait(row(screen, 0));

        assertEquals("courseId=42&courseMode=1", sorted(queries.get(0)));
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
        // the new effective time is kept with the download
        VideoDownloadItemModel saved = LPJsonUtils.parseString(store.getAllCourse("u7").get(0).content, VideoDownloadItemModel.class);
        assertEquals("2000", saved.courseItems.get(0).expirationTime);

        // APP-21: JS (which asks the state first) deletes the course whose row the screen has just saved
        ctx.callNativeMethod("WSDownloadModule", "getStatus", "{}", new PromiseImpl());
        PromiseImpl deleted = new PromiseImpl();
        ctx.callNativeMethod("WSDownloadModule", "deleteVideo", "42", deleted);
        assertEquals(true, deleted.getValue());
        assertTrue(store.getAllCourse("u7").isEmpty());
    }

    @Test
    public void expiredDownloadIsRefused() throws Exception {
        // no permission (1001), a granted time before the stored expiry (1002), host unreachable
        // with the stored permission gone (1003): a toast each, nothing plays
        String[][] cases = {
                {"{\"code\":200,\"msg\":\"\",\"data\":{\"havePermission\":false,\"effectiveTime\":\"2000\"}}", "已过期:(code=1001)"},
                {"{\"code\":200,\"msg\":\"\",\"data\":{\"havePermission\":true,\"effectiveTime\":\"500\"}}", "已过期:(code=1002)"},
                {"{\"code\":403,\"msg\":\"no\"}", "已过期:(code=1003)"},
        };
        stored("42", null, "1000", true);
        Activity screen = openDownloadedTab();
        for (String[] c : cases) {
            expiration = c[0];
            tapAndWait(row(screen, 0));

            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    /** APP-23, JS side: JS plays a downloaded file offline (no expiry check on this path); a call missing a field is refused. */
    @Test
    public void jsPlaysADownloadedFileOffline() {
        ctx.callNativeMethod("WSDownloadModule", "playDownloadFile", "{\"videoPath\":\"/d/u7/42/42u7.wz1\",\"signalPath\":\"/d/u7/42\","
                + "\"playType\":1,\"courseId\":\"42\",\"classId\":\"42\",\"userName\":\"u7\"}");
        assertEquals(PlaybackActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        ctx.callNativeMethod("WSDownloadModule", "playDownloadFile", "{\"videoPath\":\"/d/u7/42/42u7.wz1\"}");
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("播放参数错误，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seriesScreenPlaysALessonDeletesOneAndAsksJsForMore() throws Exception {
        stored("51", "s9", "0", true);
        stored("52", "s9", "0", true);
        stored("53", "s9", "0", true);
        expiration = "{\"code\":200,\"msg\":\"\",\"data\":{\"havePermission\":true,\"effectiveTime\":\"0\"}}";
        Activity screen = openDownloadedTab();

        tapAndWait(row(screen, 0));
        assertEquals("courseId=s9&courseMode=2", sorted(queries.get(0)));
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SeriesCourseActivity.class.getName(), open.getComponent().getClassName());
        Activity series = Robolectric.buildActivity(SeriesCourseActivity.class, open).setup().get();
        RecyclerView lessons = series.findViewById(R.id.weishi_fragment_have_download_rv);
        assertEquals(3, lessons.getAdapter().getItemCount());

        // a lesson plays from its own folder
        lessons.getChildAt(0).findViewById(R.id.weishi_download_card_ll).performClick();
        assertEquals(PlaybackActivity.class.getName(), shadowOf(series).getNextStartedActivity().getComponent().getClassName());

        // delete the two lessons shown first (the last stored): JS hears of them, the series keeps the other
        series.findViewById(R.id.weishi_series_course_delete_ll).performClick();
        lessons.getChildAt(0).findViewById(R.id.weishi_download_card_ll).performClick();
        lessons.getChildAt(1).findViewById(R.id.weishi_download_card_ll).performClick();
        series.findViewById(R.id.weishi_series_course_delete_confirm_tv).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("[{\"courseId\":\"53\"}, {\"courseId\":\"52\"}]", events("courseDeleted").get(0));
        assertFalse(new File(StorageUtil.getSaveDirector(host) + "/download/u7/52").exists());
        VideoDownloadItemModel left = LPJsonUtils.parseString(store.getSeriesCourse("s9").content, VideoDownloadItemModel.class);
        assertEquals(1, left.courseItems.size());
        assertEquals("51", left.courseItems.get(0).courseId);

        // "download more" closes the screen and hands JS the series
        series.findViewById(R.id.weishi_series_course_delete_ll).performClick();
        series.findViewById(R.id.weishi_series_course_count_tv).performClick();
        assertTrue(series.isFinishing());
        assertEquals("{\"seriesId\":\"s9\"}", events("seriesDownloadMore").get(0));
    }

    @Test
    public void downloadingTabPausesAndResumesTheCourse() throws Exception {
        // the course on the Test host; its video stalls after the first KB until released, and resumes by Range
        byte[] video = new byte[8192];
        CountDownLatch release = new CountDownLatch(1);
        server.createContext("/m/course/download", exchange -> {
            byte[] body = ("{\"code\":200,\"msg\":\"\",\"data\":{\"course\":{\"id\":\"42\",\"name\":\"L1\",\"entityType\":2,"
                    + "\"havePermission\":true,\"expirationTime\":\"0\",\"coverUrl\":\"http://127.0.0.1:8080/c/42.png\"},\"downloadInfo\":{\"playbackVideos\":"
                    + "[{\"definition\":\"high\",\"url\":\"http://127.0.0.1:8080/v/high.wz1\",\"size\":8192}]}}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/v/high.wz1", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, video.length - from);
            try {
                exchange.getResponseBody().write(video, from, 1024);
                exchange.getResponseBody().flush();
                release.await(10, TimeUnit.SECONDS);
                exchange.getResponseBody().write(video, from + 1024, video.length - from - 1024);
            } catch (IOException | InterruptedException ignored) {
                // the app let go of the stalled transfer
            }
            exchange.close();
        });
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        ctx.callNativeMethod("WSDownloadModule", "getStatus", "{}", new PromiseImpl());
        ConnectivityManager cm = host.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        ctx.callNativeMethod("WSDownloadModule", "start", "{\"courseId\":\"42\"}");
        awaitDownloadType(1);

        ctx.callNativeMethod("WSDownloadModule", "toDownloadPage");
        Activity screen = Robolectric.buildActivity(WSDownLoadActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView downloading = screen.findViewById(R.id.weishi_fragment_now_download_rv);
        for (int i = 0; i < 100 && (downloading.getAdapter() == null || downloading.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, downloading.getAdapter().getItemCount());

        // pause all: JS hears the course paused
        screen.findViewById(R.id.weishi_fragment_now_download_start_all_ll).performClick();
        awaitDownloadType(3);
        assertEquals(screen.getString(R.string.weishi_download_start_all),
                ((TextView) screen.findViewById(R.id.weishi_fragment_now_download_start_all_tv)).getText().toString());

        // start all (after the 800 ms guard): the rest comes and the course is downloaded
        release.countDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.weishi_fragment_now_download_start_all_ll).performClick();
        awaitDownloadType(2);
        assertEquals(1, store.getAllCourse("u7").size());
    }

    private void awaitDownloadType(int type) throws Exception {
        for (int i = 0; i < 500; i++) {
            for (String data : events("downloadStatusChanged")) {
                if (new JSONObject(data).getInt("downloadType") == type) {
                    return;
                }
            }
            idle();
            Thread.sleep(20);
        }
        throw new AssertionError("no downloadType " + type + " in " + events("downloadStatusChanged"));
    }

    private static String sorted(String query) {
        String[] parts = query.split("&");
        java.util.Arrays.sort(parts);
        return String.join("&", parts);
    }
}
