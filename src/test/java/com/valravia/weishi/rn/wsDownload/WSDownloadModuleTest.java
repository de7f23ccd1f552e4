/*
 * Runs course downloads the way JS does, through WSDownloadModule in a React context that also
 * holds the common modules. setUp selects the Test deploy type, user u7 and the backend's cookie,
 * fakes free external storage, resumes a host activity, asks getStatus first and then sends a
 * Wi-Fi connectivity broadcast. Tests start course c201 and poll until a downloadStatusChanged
 * event with downloadType 2 has been emitted. They then check the saved file, or list and delete
 * the course. tearDown releases the download manager from getInstance and restores the Product
 * deploy type, since both are static state that would reach later tests.
 */
package com.valravia.weishi.rn.wsDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.download.manager.WSVideoDownloadManager;
import com.valravia.weishi.rn.wsCaptcha.WSCommonPackage;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.valravia.weishi.utils.CookieUtil;
import com.valravia.weishi.utils.DeployUtil;
import com.valravia.weishi.utils.StorageUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Course download from JS: course info and video from the Test host (the stand-in backend's course c201), then list and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WSDownloadModuleTest {

    /**
     * Set afresh in setUp for every test; host is also the activity whose storage directory the
     * saved files are looked up in.
     */
    private StandInBackend backend;
    private Activity host;
    private ReactApplicationContext ctx;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = host.getApplication();
        // The Test deploy type makes the app's requests go to the backend started below.
        DeployUtil.setDeployType(app, AppConstants.DeployType.Test);
        // The user id becomes part of the save path, "/download/u7/c201/c201u7.wz1", and is what
        // getVideoList is asked for.
        AppConstants.userId = "u7";
        backend = StandIn.start();
        // The app sends the backend's own cookie, so the test can compare the Cookie header of the
        // course request with it.
        CookieUtil.setCookie(app, backend.app.cookie());
        // free space on the external storage, which the downloader checks before it starts
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        ctx = new ReactApplicationContext(app);
        // as in the app, the common module (whose constructor hands the context to RNMessageUtil) is there too
        new WSCommonPackage().createNativeModules(ctx).forEach(ctx::addNativeModule);
        new WSDownloadPackage().createNativeModules(ctx).forEach(ctx::addNativeModule);
        ctx.onHostResume(host);
        // JS asks the state first; the download manager then hears the system's Wi-Fi broadcast.
        ctx.callNativeMethod("WSDownloadModule", "getStatus", "{}", new PromiseImpl());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A connected network of type Wi-Fi, so the broadcast below reports Wi-Fi to whoever
        // queries the connectivity manager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast and any work it posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        WSVideoDownloadManager.getInstance(host.getApplication(), 3).release();
        DeployUtil.initDeployType(AppConstants.DeployType.Product);
    }

    /**
     * Collects the downloadType of every downloadStatusChanged event in the order emitted, for
     * example [1, …, 2]; it also asserts each event is for course c201, so an event for any other
     * course fails the test at once.
     */
    private List<Integer> downloadTypes() throws Exception {
        List<Integer> types = new ArrayList<>();
        for (DeviceEventManagerModule.Event event : ctx.getEmittedEvents()) {
            if (event.eventName.equals("downloadStatusChanged")) {
                JSONObject data = new JSONObject((String) event.data);
                assertEquals("c201", data.getString("courseId"));
                types.add(data.getInt("downloadType"));
            }
        }
        return types;
    }

    private void startAndWaitForTheDownload() throws Exception {
        ctx.callNativeMethod("WSDownloadModule", "start", "{\"courseId\":\"c201\"}");
        // Polls for at most 500 × 20 ms = 10 s and idles each round so events posted to the main
        // thread get emitted; on timeout it returns without failing, and the test's own assertions
        // then fail.
        for (int i = 0; i < 500 && !downloadTypes().contains(2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void startDownloadsTheBestDefinitionMaskedAndTellsJs() throws Exception {
        startAndWaitForTheDownload();

        List<Integer> types = downloadTypes();
        // The first event reports type 1, before the finishing type 2.
        assertEquals(Integer.valueOf(1), types.get(0));
        assertTrue(types.contains(2));
        // The course-info request carried the cookie set in setUp.
        assertEquals(backend.app.cookie(), backend.last("m/course/download").headers.get("Cookie").get(0));
        // a .wz1 video is stored masked: its first 128 bytes inverted, the rest as served
        byte[] video = Files.readAllBytes(new File(StandInBackend.DATA, "files/videos/c201-high.wz1").toPath());
        byte[] saved = Files.readAllBytes(new File(StorageUtil.getSaveDirector(host) + "/download/u7/c201/c201u7.wz1").toPath());
        assertEquals(video.length, saved.length);
        for (int i = 0; i < saved.length; i++) {
            // For example, a served byte 0x0F at index 5 is saved as 0xF0, while bytes from index
            // 128 on are compared unchanged.
            assertEquals("byte " + i, i < 128 ? (byte) ~video[i] : video[i], saved[i]);
        }
    }

    @Test
    public void downloadedCourseIsListedForJsAndDeleted() throws Exception {
        startAndWaitForTheDownload();

        PromiseImpl list = new PromiseImpl();
        // The list comes back as a JSON array string, one entry per downloaded course, with the
        // course id in jobId.
        ctx.callNativeMethod("WSDownloadModule", "getVideoList", "u7", list);
        JSONArray courses = new JSONArray((String) list.getValue());
        assertEquals(1, courses.length());
        assertEquals("c201", courses.getJSONObject(0).getString("jobId"));

        PromiseImpl deleted = new PromiseImpl();
        ctx.callNativeMethod("WSDownloadModule", "deleteVideo", "c201", deleted);
        PromiseImpl after = new PromiseImpl();
        ctx.callNativeMethod("WSDownloadModule", "getVideoList", "u7", after);

        // The delete resolves true, the list is then exactly "[]", and the course's whole
        // directory is gone.
        assertEquals(true, deleted.getValue());
        assertEquals("[]", after.getValue());
        assertFalse(new File(StorageUtil.getSaveDirector(host) + "/download/u7/c201").exists());
    }

    @Test
    public void reloadedJsDeletesADownloadWithItsFirstCall() throws Exception {
        startAndWaitForTheDownload();

        // a reloaded bundle gets new native modules, and here its first call is the delete
        ReactApplicationContext reloaded = new ReactApplicationContext(host.getApplication());
        new WSCommonPackage().createNativeModules(reloaded).forEach(reloaded::addNativeModule);
        new WSDownloadPackage().createNativeModules(reloaded).forEach(reloaded::addNativeModule);
        reloaded.onHostResume(host);
        PromiseImpl deleted = new PromiseImpl();
        reloaded.callNativeMethod("WSDownloadModule", "deleteVideo", "c201", deleted);

        // The delete succeeds even though these new modules were never asked getStatus first.
        assertEquals(true, deleted.getValue());
        assertFalse(new File(StorageUtil.getSaveDirector(host) + "/download/u7/c201").exists());
    }
}
