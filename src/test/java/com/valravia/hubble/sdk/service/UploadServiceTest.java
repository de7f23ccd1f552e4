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

import com.sun.net.httpserver.HttpServer;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.IMessageManager;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.mananger.DBManager;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.EventType;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.valravia.hubble.sdk.utils.NetworkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rules the batch upload rests on: a failed upload keeps the event in the database and is
 * retried, and the row goes only once the collector has taken it; with the network restricted,
 * only the allowed network types count as connected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadServiceTest {
    private HttpServer server;
    private final List<String> batches = new CopyOnWriteArrayList<>();
    private final List<Integer> answers = new CopyOnWriteArrayList<>();
    private volatile boolean failFirst = true;
    private final List<String> configs = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            int code = 200;
            String path = exchange.getRequestURI().getPath();
            if (path.contains("/api/config/")) {
                configs.add(path);
                byte[] config = "{\"code\":0,\"data\":{\"interval\":60,\"beginHour\":0,\"endHour\":24}}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, config.length);
                exchange.getResponseBody().write(config);
                exchange.close();
                return;
            }
            if (path.endsWith("/api/log/batch")) {
                String body = out.toString("UTF-8");
                batches.add(body);
                // The collector fails the first batch with the event only.
                code = failFirst && body.contains("555666777") && !answers.contains(500) ? 500 : 200;
                answers.add(code);
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        HubbleStatisticsSDK.hubbleDeployType = HubbleConstants.HubbleDeployType.Test;
        UrlConstants.HUBBLE_HOST[HubbleConstants.HubbleDeployType.Test.ordinal()] =
                "http://127.0.0.1:" + server.getAddress().getPort();
        UrlConstants.initApiHost();
    }

    @After
    public void tearDown() {
        server.stop(0);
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
        manager.init(false, 15, "realTime", 5, 5, "debug", false, null, appInfo);

        Message message = new Message();
        message.setMTime(System.currentTimeMillis());
        message.setEventType(EventType.CLICK.getType());
        HashMap<String, String> params = new HashMap<>();
        params.put("event_id", "555666777");
        message.setParam(params);
        manager.addMessage(message);

        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline && !(withEvent(200) > 0 && rows() == 0)) {
            Thread.sleep(50);
        }
        assertEquals("failed batches with the event", 1, withEvent(500));
        assertTrue("not retried after the failure", withEvent(200) >= 1);
        assertEquals(0, rows());
    }

    /**
     * BASE-2: with data collection allowed, the send configs the collector gives start the device
     * fingerprint and installed-app uploads, each as a gzip'ed event.
     */
    @Test
    public void allowedCollectionUploadsFingerprintAndInstalledApps() throws Exception {
        failFirst = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UploadService.class);
        intent.putExtra(UploadService.BUNDLE_DATA_DEPLOY_MODE, HubbleConstants.HubbleDeployType.Test.name());
        UploadService service = Robolectric.buildService(UploadService.class, intent).create().get();
        IMessageManager manager = IMessageManager.Stub.asInterface(service.onBind(intent));
        manager.init(false, 15, "realTime", 5, 5, "debug", true, null, new AppInfo());

        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline && !(uploaded("49240363") && uploaded("49252851"))) {
            Thread.sleep(50);
        }
        assertTrue("no device info upload", uploaded("49240363") && uploaded("allDeviceInfo"));
        assertTrue("no installed list upload", uploaded("49252851") && uploaded("installedList"));
    }

    /** BASE-2: before the user allows collection (agreement), the configs come but nothing about the device goes. */
    @Test
    public void withoutCollectionNeitherFingerprintNorInstalledAppsGo() throws Exception {
        failFirst = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UploadService.class);
        intent.putExtra(UploadService.BUNDLE_DATA_DEPLOY_MODE, HubbleConstants.HubbleDeployType.Test.name());
        UploadService service = Robolectric.buildService(UploadService.class, intent).create().get();
        IMessageManager manager = IMessageManager.Stub.asInterface(service.onBind(intent));
        manager.init(false, 15, "realTime", 5, 5, "debug", false, null, new AppInfo());

        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline && configs.size() < 2) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        Message marker = new Message();
        marker.setMTime(System.currentTimeMillis());
        marker.setEventType(EventType.CLICK.getType());
        HashMap<String, String> params = new HashMap<>();
        params.put("event_id", "555666778");
        marker.setParam(params);
        manager.addMessage(marker);
        while (System.currentTimeMillis() < deadline && !uploaded("555666778")) {
            Thread.sleep(50);
        }
        assertTrue(uploaded("555666778"));
        assertEquals(false, uploaded("49240363") || uploaded("49252851"));
    }

    private boolean uploaded(String text) {
        for (String batch : batches) {
            if (batch.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private int withEvent(int code) {
        int count = 0;
        for (int i = 0; i < answers.size() && i < batches.size(); i++) {
            if (answers.get(i) == code && batches.get(i).contains("555666777")) {
                count++;
            }
        }
        return count;
    }

    private long rows() {
        return DBManager.getInstance().getDaoSession() == null ? -1
                : DBManager.getInstance().getDaoSession().getMessageDao().count();
    }

    @Test
    public void restrictedNetworkOnlyCountsAllowedTypes() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
        NetworkUtil.registerNetworkReceiver(app, null);
        NetworkUtil.setRestrictNetwork(true);
        NetworkUtil.setNetworkType(NetworkUtil.NETWORK_WIFI);
        assertEquals(false, NetworkUtil.isConnected());
        NetworkUtil.setNetworkType(NetworkUtil.NETWORK_WIFI | NetworkUtil.NETWORK_3G);
        assertEquals(true, NetworkUtil.isConnected());
        NetworkUtil.setRestrictNetwork(false);
        NetworkUtil.setNetworkType(NetworkUtil.NETWORK_WIFI);
        assertEquals(true, NetworkUtil.isConnected());
    }
}
