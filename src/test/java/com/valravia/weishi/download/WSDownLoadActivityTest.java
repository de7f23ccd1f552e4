package com.valravia.weishi.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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
        stored("41", "s4", "4102444800000", true);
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

        assertEquals("[{\"courseId\":42}, {\"courseId\":41}, {\"courseId\":44}]", events("courseDeleted").get(0));
        for (String course : new String[]{"42", "41", "44"}) {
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

    private static String sorted(String query) {
        String[] parts = query.split("&");
        java.util.Arrays.sort(parts);
        return String.join("&", parts);
    }
}
