/*
 * Tests the download screens against the backend started in setUp, through a React context that
 * holds the native modules of WSCommonPackage and WSDownloadPackage, so a test calls
 * WSDownloadModule the way JavaScript would and reads the events it emits. stored plants finished
 * downloads as a course folder plus a row in WSVideoDownloadManager; openDownloadedTab opens the
 * screen through the module and turns to its second page. Network answers are handled off the main
 * thread, so tests wait on the backend's request log or on downloadStatusChanged events while
 * idling the main looper. setUp must come before stored, which needs the store and host; tearDown
 * releases the store and resets the deploy type.
 */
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.download.manager.WSVideoDownloadManager;
import com.valravia.weishi.download.nowdownload.NowDownloadFragment;
import com.valravia.weishi.download.series.SeriesCourseActivity;
import com.valravia.weishi.model.VideoDownLoadModel;
import com.valravia.weishi.model.VideoDownloadItemModel;
import com.valravia.weishi.rn.wsCaptcha.WSCommonPackage;
import com.valravia.weishi.rn.wsDownload.WSDownloadPackage;
import com.valravia.weishi.room.playback.PlaybackActivity;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.valravia.weishi.utils.CookieUtil;
import com.valravia.weishi.utils.DeployUtil;
import com.valravia.weishi.utils.StorageUtil;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.player.utils.DispatchAsync;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The download screen that JS opens, its downloaded tab (expiry label, delete), playing a
 * downloaded course after the Test host's entitlement check (the stand-in backend's courses), and the series screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h760dp") // a phone in portrait: the rows the tests tap are all on the screen
public class WSDownLoadActivityTest {

    /**
     * Started in setUp; tests change its course data, answers and routes through backend.app,
     * answer and route.
     */
    private StandInBackend backend;
    private Activity host;
    /**
     * callNativeMethod reaches the registered modules by name, and getEmittedEvents keeps what
     * they send to JavaScript, which events() reads.
     */
    private ReactApplicationContext ctx;
    /**
     * Obtained in setUp and released in tearDown.
     */
    private WSVideoDownloadManager store;

    @Before
    public void setUp() throws Exception {
        // A plain activity as the React host: screens the module starts are recorded on its
        // shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = host.getApplication();
        // Test deploy type and user u7 are set before the backend and cookie, so the session
        // cookie from the backend's app is what requests carry and u7 owns the folders and rows
        // that stored writes.
        DeployUtil.setDeployType(app, AppConstants.DeployType.Test);
        AppConstants.userId = "u7";
        backend = StandIn.start();
        CookieUtil.setCookie(app, backend.app.cookie());
        ctx = new ReactApplicationContext(app);
        // Each module is added to the context so callNativeMethod can find it by name.
        new WSCommonPackage().createNativeModules(ctx).forEach(ctx::addNativeModule);
        new WSDownloadPackage().createNativeModules(ctx).forEach(ctx::addNativeModule);
        ctx.onHostResume(host);
        store = WSVideoDownloadManager.getInstance(app, 3);
    }

    @After
    public void tearDown() {
        store.release();
        DeployUtil.initDeployType(AppConstants.DeployType.Product);
    }

    /** A finished download as DownloadControl stores it: a single course (type 1) or one lesson of a series (2). */
    private void stored(String courseId, String seriesId, String expirationTime, boolean permission) {
        // The course folder the delete paths remove; tests check it is gone afterwards.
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
        // A series keeps one row: its first lesson creates it with courseType 2 and the seriesId,
        // and each later lesson is appended to that row's content JSON and saved again, so c41 and
        // 44 of s4 end as one row with two lessons. A single course gets its own row with
        // courseType 1 and an empty seriesId.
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
        // Called with no arguments; the screen's intent is checked and then built with setup().
        ctx.callNativeMethod("WSDownloadModule", "toDownloadPage");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WSDownLoadActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(WSDownLoadActivity.class, intent).setup().get();
        ((ViewPager) screen.findViewById(R.id.activity_download_vp)).setCurrentItem(1);
        // Idling lets the downloaded tab (page index 1) post its loaded rows.
        idle();
        return screen;
    }

    /**
     * Returns a laid-out child, which matches the adapter position only while the list is at its
     * top and every row fits on screen.
     */
    private static View row(Activity screen, int index) {
        RecyclerView list = screen.findViewById(R.id.weishi_fragment_have_download_rv);
        return list.getChildAt(index);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row and waits for the Test host's answer to reach the main thread. */
    private void tapAndWait(View row) throws Exception {
        // First waits up to about two seconds for the backend to log one more getExpirationTime
        // request, then idles twenty times 10 ms apart so the answer can post its result to the
        // main looper. It goes on even if no request came, leaving the test's assertions to fail.
        int before = backend.requests("getExpirationTime").size();
        row.findViewById(R.id.weishi_download_card_ll).performClick();
        for (int i = 0; i < 200 && backend.requests("getExpirationTime").size() == before; i++) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * The data of every emitted event with this name, in emission order; the cast expects these
     * events to carry strings.
     */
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
        // Newest first gives row 0 = 43 (expiry 0), row 1 = 42 (expiry 1000) and row 2 = the s4
        // series with both lessons.
        Activity screen = openDownloadedTab();

        // newest first; a future expiry (here of a series) shows its date, a past one reads "expired", "0" hides it
        assertEquals(View.INVISIBLE, row(screen, 0).findViewById(R.id.weishi_download_card_expire_tv).getVisibility());
        assertEquals("已过期", ((TextView) row(screen, 1).findViewById(R.id.weishi_download_card_expire_tv)).getText().toString());
        assertTrue(((TextView) row(screen, 2).findViewById(R.id.weishi_download_card_expire_tv)).getText().toString().startsWith("过期时间：2100"));

        // Delete mode, then select rows 1 and 2 (course 42 and series s4), confirm and accept the
        // dialog: the event lists 42 and then both lessons of s4 in stored order, all three
        // folders go, and only 43 stays in store and list.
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
        // Stored expiry 1000 is kept only until the backend answers; its expirationTime for c201
        // then replaces it.
        stored("c201", null, "1000", true);
        Activity screen = openDownloadedTab();

        tapAndWait(row(screen, 0));

        // Sorting makes the check independent of parameter order; a single course is asked with
        // courseMode 1 and its own id.
        assertEquals("courseId=c201&courseMode=1", sorted(backend.last("getExpirationTime").query));
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
        // the new effective time is kept with the download
        VideoDownloadItemModel saved = LPJsonUtils.parseString(store.getAllCourse("u7").get(0).content, VideoDownloadItemModel.class);
        assertEquals(backend.app.course("c201").get("expirationTime").getAsString(), saved.courseItems.get(0).expirationTime);

        // JS (which asks the state first) deletes the course whose row the screen has just saved
        ctx.callNativeMethod("WSDownloadModule", "getStatus", "{}", new PromiseImpl());
        PromiseImpl deleted = new PromiseImpl();
        // Resolves with true and empties the store, so the row rewritten after the tap is found
        // and removed by its course id.
        ctx.callNativeMethod("WSDownloadModule", "deleteVideo", "c201", deleted);
        assertEquals(true, deleted.getValue());
        assertTrue(store.getAllCourse("u7").isEmpty());
    }

    @Test
    public void expiredDownloadIsRefused() throws Exception {
        // no permission (1001), a granted time before the stored expiry (1002), host unreachable
        // with the stored permission gone (1003): a toast each, nothing plays
        stored("c201", null, "1000", true);
        Activity screen = openDownloadedTab();
        // Each pass changes backend course c201 and taps again. Pass 1001 clears havePermission;
        // passes 1002 and 1003 set it true with expirationTime 500, before the stored 1000; pass
        // 1003 also makes getExpirationTime answer HTTP 200 with body code 403. Changes persist
        // between passes, so each toast carries its pass's code and no activity starts.
        for (String code : new String[]{"1001", "1002", "1003"}) {
            backend.app.course("c201").addProperty("havePermission", !code.equals("1001"));
            backend.app.course("c201").addProperty("expirationTime", "500");
            if (code.equals("1003")) {
                backend.answer("getExpirationTime", 200, "{\"code\":403,\"msg\":\"no\"}");
            }
            tapAndWait(row(screen, 0));

            assertEquals("已过期:(code=" + code + ")", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    /** JS plays a downloaded file offline (no expiry check on this path); a call missing a field is refused. */
    @Test
    public void jsPlaysADownloadedFileOffline() {
        // Every field present: playback starts with no backend request. The second call has only
        // videoPath, so nothing starts and the error toast is shown.
        ctx.callNativeMethod("WSDownloadModule", "playDownloadFile", "{\"videoPath\":\"/d/u7/42/42u7.wz1\",\"signalPath\":\"/d/u7/42\","
                + "\"playType\":1,\"courseId\":\"42\",\"classId\":\"42\",\"userName\":\"u7\"}");
        assertEquals(PlaybackActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        ctx.callNativeMethod("WSDownloadModule", "playDownloadFile", "{\"videoPath\":\"/d/u7/42/42u7.wz1\"}");
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("播放参数错误，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seriesScreenPlaysALessonDeletesOneAndAsksJsForMore() throws Exception {
        // Three lessons of series s3 with expiry 0 share one row, so row 0 is the series.
        stored("c301", "s3", "0", true);
        stored("c302", "s3", "0", true);
        stored("c303", "s3", "0", true);
        Activity screen = openDownloadedTab();

        tapAndWait(row(screen, 0));
        // A series row is checked with courseMode 2 and the series id, not a lesson id, and opens
        // SeriesCourseActivity for a result.
        assertEquals("courseId=s3&courseMode=2", sorted(backend.last("getExpirationTime").query));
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
        // Lessons are listed newest first (c303, c302, c301), so children 0 and 1 are c303 and
        // c302, the order the event reports.
        lessons.getChildAt(0).findViewById(R.id.weishi_download_card_ll).performClick();
        lessons.getChildAt(1).findViewById(R.id.weishi_download_card_ll).performClick();
        series.findViewById(R.id.weishi_series_course_delete_confirm_tv).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("[{\"courseId\":\"c303\"}, {\"courseId\":\"c302\"}]", events("courseDeleted").get(0));
        assertFalse(new File(StorageUtil.getSaveDirector(host) + "/download/u7/c302").exists());
        VideoDownloadItemModel left = LPJsonUtils.parseString(store.getSeriesCourse("s3").content, VideoDownloadItemModel.class);
        assertEquals(1, left.courseItems.size());
        assertEquals("c301", left.courseItems.get(0).courseId);

        // "download more" closes the screen and hands JS the series
        series.findViewById(R.id.weishi_series_course_delete_ll).performClick();
        series.findViewById(R.id.weishi_series_course_count_tv).performClick();
        // The screen has called finish(), and seriesDownloadMore carries the series id as JSON.
        assertTrue(series.isFinishing());
        assertEquals("{\"seriesId\":\"s3\"}", events("seriesDownloadMore").get(0));
    }

    @Test
    public void downloadingTabPausesAndResumesTheCourse() throws Exception {
        // The second playback video of c201 is held back, so the download stays in progress long
        // enough to pause it.
        CountDownLatch release = holdCourseVideo();
        // External storage reports 1000 total, free and available blocks, so a StatFs query on it
        // sees free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        ctx.callNativeMethod("WSDownloadModule", "getStatus", "{}", new PromiseImpl());
        // A connected Wi-Fi network is set and the connectivity broadcast sent; idle delivers it
        // on the main looper before the download starts.
        ConnectivityManager cm = host.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        ctx.callNativeMethod("WSDownloadModule", "start", "{\"courseId\":\"c201\"}");
        // downloadType 1 follows start; in this test 3 follows pause and 2 marks the finished
        // course.
        awaitDownloadType(1);

        ctx.callNativeMethod("WSDownloadModule", "toDownloadPage");
        Activity screen = Robolectric.buildActivity(WSDownLoadActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView downloading = screen.findViewById(R.id.weishi_fragment_now_download_rv);
        // The list loads in the background: polls up to about two seconds until its adapter exists
        // and holds the course.
        for (int i = 0; i < 100 && (downloading.getAdapter() == null || downloading.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, downloading.getAdapter().getItemCount());

        // pause all: JS hears the course paused
        screen.findViewById(R.id.weishi_fragment_now_download_start_all_ll).performClick();
        awaitDownloadType(3);
        // While paused, the button offers start-all again.
        assertEquals(screen.getString(R.string.weishi_download_start_all),
                ((TextView) screen.findViewById(R.id.weishi_fragment_now_download_start_all_tv)).getText().toString());

        // start all (after the 800 ms guard): the rest comes and the course is downloaded
        release.countDown();
        // The released route now answers, and the clock moves one second, past the guard, so the
        // second click is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.weishi_fragment_now_download_start_all_ll).performClick();
        awaitDownloadType(2);
        // Finished: the store holds one row for u7.
        assertEquals(1, store.getAllCourse("u7").size());
    }

    /** The Test host's course c201, whose video is held back until the latch is released. */
    private CountDownLatch holdCourseVideo() {
        // Points the second entry of c201's playbackVideos at a route that blocks up to ten
        // seconds on the latch and then serves the file from the data folder; if the latch never
        // opens the file is served anyway after the wait.
        CountDownLatch release = new CountDownLatch(1);
        backend.app.course("c201").getAsJsonObject("downloadInfo").getAsJsonArray("playbackVideos").get(1).getAsJsonObject()
                .addProperty("url", backend.url() + "held/c201-high.wz1");
        backend.route("held/c201-high.wz1", request -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt while waiting ends the handler as an I/O failure.
                throw new InterruptedIOException();
            }
            return new StandInBackend.Answer(200, Files.readAllBytes(new File(StandInBackend.DATA, "files/videos/c201-high.wz1").toPath()), "video/mp4");
        });
        return release;
    }

    @Test
    public void downloadingTabShowsTheCourseThatArrivesInAnEmptyList() throws Exception {
        CountDownLatch release = holdCourseVideo();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        ctx.callNativeMethod("WSDownloadModule", "getStatus", "{}", new PromiseImpl());
        shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ctx.callNativeMethod("WSDownloadModule", "toDownloadPage");
        WSDownLoadActivity screen = Robolectric.buildActivity(WSDownLoadActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView downloading = screen.findViewById(R.id.weishi_fragment_now_download_rv);
        // Waits only for the adapter, not for items: the list is expected to start empty.
        for (int i = 0; i < 100 && downloading.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        View bar = screen.findViewById(R.id.weishi_fragment_now_download_control_rl);
        View empty = nowDownloading(screen).getView().findViewById(R.id.fragment_base_empty_ll);
        // Opened before any download, so the empty view shows first.
        assertEquals(View.VISIBLE, empty.getVisibility());

        // JS starts the course, then (after the 800 ms guard) pauses it: the list reloads
        ctx.callNativeMethod("WSDownloadModule", "start", "{\"courseId\":\"c201\"}");
        awaitDownloadType(1);
        // One second of clock so pause falls after the guard and is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ctx.callNativeMethod("WSDownloadModule", "pause", "{\"courseId\":\"c201\"}");
        awaitDownloadType(3);
        idle();
        // Released after pausing so the download cannot finish during the checks; it also frees
        // the backend's waiting thread.
        release.countDown();
        // The list reloaded with the paused course, the control bar shows and the empty view is
        // gone.
        assertEquals(1, downloading.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void downloadingTabLeftBeforeItsListLoadsHearsNoMoreEvents() throws Exception {
        CountDownLatch loading = new CountDownLatch(1);
        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() { // holds the screen's list load back
            @Override
            public void runInBackground() {
                try {
                    // Blocks this worker until loading opens, at most ten seconds.
                    loading.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }

            @Override
            public void runInMain() {
            }
        });
        ctx.callNativeMethod("WSDownloadModule", "toDownloadPage");
        ActivityController<WSDownLoadActivity> controller =
                Robolectric.buildActivity(WSDownLoadActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        Fragment list = nowDownloading(controller.get());
        // The screen goes through pause, stop and destroy while its list load is still held.
        controller.pause().stop().destroy();

        loading.countDown();
        // Dispatched after release; its run is taken as the sign that the held load is done, and
        // idle then runs anything that load posted to the main thread, after which the fragment
        // must not be on EventBus.
        CountDownLatch loaded = new CountDownLatch(1);
        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {
            @Override
            public void runInBackground() {
                loaded.countDown();
            }

            @Override
            public void runInMain() {
            }
        });
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        idle();
        assertFalse(EventBus.getDefault().isRegistered(list));
    }

    /**
     * The downloading tab's fragment among the screen's fragments; get() throws if there is none.
     */
    private static Fragment nowDownloading(WSDownLoadActivity screen) {
        return screen.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof NowDownloadFragment).findFirst().get();
    }

    /**
     * Rescans every emitted downloadStatusChanged event each round, so a type sent earlier also
     * counts; up to 500 rounds of idle and 20 ms (about ten seconds), then fails listing the
     * events seen. Each event's data is parsed as JSON with an int downloadType.
     */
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

    /**
     * Splits on &, sorts the pairs as strings and rejoins, e.g. courseMode=2&courseId=s3 becomes
     * courseId=s3&courseMode=2.
     */
    private static String sorted(String query) {
        String[] parts = query.split("&");
        java.util.Arrays.sort(parts);
        return String.join("&", parts);
    }
}
