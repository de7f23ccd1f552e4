package com.valravia.hubble.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.IMessageManager;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.mananger.DBManager;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.EventType;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;

/**
 * The rules the batch upload rests on: a failed upload keeps the event in the database and is
 * retried, and the row goes only once the collector has taken it; with the network restricted,
 * only the allowed network types count as connected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadServiceTest {
    private StandInBackend backend;

    @Before
    public void setUp() {
        backend = StandIn.start();
        HubbleStatisticsSDK.hubbleDeployType = HubbleConstants.HubbleDeployType.Test;
        UrlConstants.initApiHost();
    }

    @After
    public void tearDown() {
        NetworkUtil.setRestrictNetwork(false);
        NetworkUtil.setNetworkType(NetworkUtil.NETWORK_2G | NetworkUtil.NETWORK_3G | NetworkUtil.NETWORK_4G | NetworkUtil.NETWORK_WIFI);
    }

    @Test
    public void failedBatchIsKeptAndRetriedUntilTheCollectorTakesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UploadService.class);
        intent.putExtra(UploadService.BUNDLE_DATA_DEPLOY_MODE, HubbleConstants.HubbleDeployType.Test.name());
        UploadService service = Robolectric.buildService(UploadService.class, intent).create().get();
        IMessageManager manager = IMessageManager.Stub.asInterface(service.onBind(intent));
        AppInfo appInfo = new AppInfo();
        appInfo.type = "weishi";
        // The seventh argument, false here, is the flag the two collection tests below vary: true
        // allows collection, false withholds it.
        manager.init(false, 15, "realTime", 5, 5, "debug", false, null, appInfo);

        // The collector fails batches until it is back.
        backend.answer("/api/log/batch", 500, "{}");
        // This event is the one whose batch fails. 555666777 is what withEvent() searches the
        // batch bodies for.
        manager.addMessage(click("555666777"));
        long deadline = System.currentTimeMillis() + 15000;
        // Waits until a batch carrying the first event has been posted, whatever the collector
        // answered.
        while (System.currentTimeMillis() < deadline && withEvent() == 0) {
            Thread.sleep(10);
        }
        // Gives the service time to act on the 500 answer before rows are counted. A row left
        // behind means the event was kept.
        Thread.sleep(200);
        assertTrue("the event went with the failure", rows() > 0);

        backend.answer("/api/log/batch", 200, "{\"code\":0}");
        // Counts the failed batches with 555666777 so far. A later batch containing it proves a
        // retry.
        int failed = withEvent();
        // A second event gives the service cause to upload again. The assertions below count on
        // the kept event going along with it.
        manager.addMessage(click("555666778"));
        // Reuses the same deadline, so both phases together share 15 s. The table empties only
        // once the collector has taken the batch.
        while (System.currentTimeMillis() < deadline && rows() != 0) {
            Thread.sleep(50);
        }
        assertTrue("not retried after the failure", withEvent() > failed);
        // No row is left once the collector has answered with code 0, neither the retried event
        // nor the new one.
        assertEquals(0, rows());
    }

    /**
     * With data collection allowed, the send configs the collector gives start the device
     * fingerprint and installed-app uploads, each as a gzip'ed event.
     */
    @Test
    public void allowedCollectionUploadsFingerprintAndInstalledApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UploadService.class);
        intent.putExtra(UploadService.BUNDLE_DATA_DEPLOY_MODE, HubbleConstants.HubbleDeployType.Test.name());
        UploadService service = Robolectric.buildService(UploadService.class, intent).create().get();
        IMessageManager manager = IMessageManager.Stub.asInterface(service.onBind(intent));
        // Collection is allowed here, so the configs the collector gives should start both device
        // uploads.
        manager.init(false, 15, "realTime", 5, 5, "debug", true, null, new AppInfo());

        long deadline = System.currentTimeMillis() + 15000;
        // Waits for both upload event ids. The asserts then also look for the payload names, so
        // each upload must carry its own.
        while (System.currentTimeMillis() < deadline && !(uploaded("49240363") && uploaded("49252851"))) {
            Thread.sleep(50);
        }
        assertTrue("no device info upload", uploaded("49240363") && uploaded("allDeviceInfo"));
        assertTrue("no installed list upload", uploaded("49252851") && uploaded("installedList"));
    }

    /** Before the user allows collection (agreement), the configs come but nothing about the device goes. */
    @Test
    public void withoutCollectionNeitherFingerprintNorInstalledAppsGo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UploadService.class);
        intent.putExtra(UploadService.BUNDLE_DATA_DEPLOY_MODE, HubbleConstants.HubbleDeployType.Test.name());
        UploadService service = Robolectric.buildService(UploadService.class, intent).create().get();
        IMessageManager manager = IMessageManager.Stub.asInterface(service.onBind(intent));
        manager.init(false, 15, "realTime", 5, 5, "debug", false, null, new AppInfo());

        long deadline = System.currentTimeMillis() + 15000;
        // Waits until the two config endpoints have been asked twice between them, for example
        // once each, or twice one of them.
        while (System.currentTimeMillis() < deadline && backend.requests("/api/config/deviceInfo").size() + backend.requests("/api/config/installed").size() < 2) {
            Thread.sleep(50);
        }
        // An extra half second, so a fingerprint or installed-list upload that followed the
        // configs would have had time to arrive.
        Thread.sleep(500);
        // A plain click sent afterwards shows that uploads still work, so the absence checked
        // below is not just a stalled service.
        manager.addMessage(click("555666778"));
        while (System.currentTimeMillis() < deadline && !uploaded("555666778")) {
            Thread.sleep(50);
        }
        assertTrue(uploaded("555666778"));
        assertEquals(false, uploaded("49240363") || uploaded("49252851"));
    }

    /**
     * Builds a click message timed now, with the given id under event_id in its params, which is
     * where the collector looks it up.
     */
    private static Message click(String eventId) {
        Message message = new Message();
        message.setMTime(System.currentTimeMillis());
        message.setEventType(EventType.CLICK.getType());
        HashMap<String, String> params = new HashMap<>();
        params.put("event_id", eventId);
        message.setParam(params);
        return message;
    }

    /**
     * Whether the collector returns any event for the text. Callers pass event ids and payload
     * names alike.
     */
    private boolean uploaded(String text) {
        return !backend.collector.events(text).isEmpty();
    }

    /** Batches with the event that reached the collector, taken or not. */
    private int withEvent() {
        int count = 0;
        // Counts every recorded batch whose raw body contains 555666777, whatever answer the
        // collector gave it.
        for (StandInBackend.Request batch : backend.requests("/api/log/batch")) {
            if (batch.body.contains("555666777")) {
                count++;
            }
        }
        return count;
    }

    private long rows() {
        // Gives -1 when the database has no session yet. Then rows() > 0 fails and rows() != 0
        // keeps waiting, instead of a NullPointerException.
        return DBManager.getInstance().getDaoSession() == null ? -1
                : DBManager.getInstance().getDaoSession().getMessageDao().count();
    }

    @Test
    public void restrictedNetworkOnlyCountsAllowedTypes() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected mobile link of UMTS subtype. The checks below show
        // NetworkUtil classes it as 3G.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
        NetworkUtil.registerNetworkReceiver(app, null);
        NetworkUtil.setRestrictNetwork(true);
        NetworkUtil.setNetworkType(NetworkUtil.NETWORK_WIFI);
        // Only wifi is allowed, so the 3G link does not count as connected.
        assertEquals(false, NetworkUtil.isConnected());
        NetworkUtil.setNetworkType(NetworkUtil.NETWORK_WIFI | NetworkUtil.NETWORK_3G);
        // Adding 3G to the mask makes the same link count.
        assertEquals(true, NetworkUtil.isConnected());
        NetworkUtil.setRestrictNetwork(false);
        NetworkUtil.setNetworkType(NetworkUtil.NETWORK_WIFI);
        // With the restriction off, the mask is ignored, so the 3G link counts even though only
        // wifi is allowed.
        assertEquals(true, NetworkUtil.isConnected());
    }
}
