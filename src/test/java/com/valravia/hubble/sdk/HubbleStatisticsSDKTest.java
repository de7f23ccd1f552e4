package com.valravia.hubble.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valravia.android.zenberix.common.support.tracker.Tracker4Flow;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.DevicePlatform;
import com.valravia.hubble.sdk.model.EventType;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.ReportMode;
import com.valravia.hubble.sdk.service.UploadService;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.valravia.weishi.utils.HubbleUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event given to the SDK reaches the collector (the stand-in backend, picked by the Test
 * deploy type) in a batch upload of the upload service, numbered after the one before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HubbleStatisticsSDKTest {
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
        // Another test of this JVM (the app's start) may have started the SDK, restricted to some networks, already:
        // it starts here again, on any network.
        Field started = HubbleStatisticsSDK.class.getDeclaredField("sContext");
        started.setAccessible(true);
        started.set(null, null);
        HubbleStatisticsSDK.setRestrictNetwork(false);
        HubbleStatisticsSDK.hubbleDeployType = HubbleConstants.HubbleDeployType.Test;
        UrlConstants.initApiHost();
    }

    @After
    public void tearDown() throws Exception {
        SdkWorker.stop();
    }

    @Test
    public void eventIsUploadedInABatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UploadService.class);
        intent.putExtra(UploadService.BUNDLE_DATA_DEPLOY_MODE, HubbleConstants.HubbleDeployType.Test.name());
        UploadService service = Robolectric.buildService(UploadService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class), binder);

        AppInfo appInfo = new AppInfo();
        appInfo.type = "weishi";
        appInfo.version = "2.7.1";
        appInfo.devicePlatform = DevicePlatform.AndroidPhone;
        HubbleStatisticsSDK.initSDK(app, appInfo, ReportMode.realTime);
        shadowOf(Looper.getMainLooper()).idle();

        HashMap<String, String> params = new HashMap<>();
        params.put("course", "42");
        HubbleStatisticsSDK.onEvent(app, EventType.CLICK.getType(), "987654321", "", params);

        JsonObject first = awaitEvent("987654321");
        assertEquals("42", first.getAsJsonObject("event_attr").get("course").getAsString());
        assertEquals("2.7.1", first.get("app_version").getAsString());

        // Requests are numbered through the day: the next event carries the next number.
        HubbleStatisticsSDK.onEvent(app, EventType.CLICK.getType(), "987654322", "", null);
        JsonObject second = awaitEvent("987654322");
        assertEquals(first.get("req_idx").getAsLong() + 1, second.get("req_idx").getAsLong());
    }

    /** Once the app has started the SDK, a room action tracked through Tracker4Flow reaches the collector under its event id. */
    @Test
    public void trackerEventReachesTheCollector() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UploadService.class);
        intent.putExtra(UploadService.BUNDLE_DATA_DEPLOY_MODE, HubbleConstants.HubbleDeployType.Test.name());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                Robolectric.buildService(UploadService.class, intent).create().get().onBind(intent));
        HubbleUtils.initHubbleStatistic(app);
        // sent at once and on any network, not in the app's batches of 5 on some networks
        HubbleStatisticsSDK.setRestrictNetwork(false);
        HubbleStatisticsSDK.initSDK(app, null, ReportMode.realTime);
        shadowOf(Looper.getMainLooper()).idle();

        Tracker4Flow.INSTANCE.clickMore(); // the room's "more" button
        assertEquals("点击更多按钮", awaitEvent("4535751329343488").getAsJsonObject("event_attr").get("detail_action").getAsString());
    }

    /** An event whose hand-over failed because the upload process had died reaches the service bound next. */
    @Test
    public void eventKeptWhenTheUploadProcessDiedReachesTheNextOne() throws Exception {
        List<Message> received = new CopyOnWriteArrayList<>();
        Message event = new Message();
        new MessageManagerImpl(uploadProcess(null)).addMessage(event);

        MessageManagerImpl bound = new MessageManagerImpl(uploadProcess(received));
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(50);
            bound.sendPendingMessages();
        }
        assertEquals(1, received.size());
        assertSame(event, received.get(0));
    }

    /** The upload service's binder interface: it takes the events it is given, or, given no list, its process has died. */
    private static IMessageManager uploadProcess(List<Message> received) {
        return (IMessageManager) Proxy.newProxyInstance(IMessageManager.class.getClassLoader(),
                new Class<?>[]{IMessageManager.class}, (proxy, method, args) -> {
                    if (received == null) {
                        throw new DeadObjectException();
                    }
                    if (method.getName().equals("addMessage")) {
                        received.add((Message) args[0]);
                    }
                    return null;
                });
    }

    private JsonObject awaitEvent(String eventId) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (JsonElement element : backend.collector.events(eventId)) {
                JsonObject attr = element.getAsJsonObject().getAsJsonObject("event_attr");
                if (attr != null && attr.has("event_id") && eventId.equals(attr.get("event_id").getAsString())) {
                    return element.getAsJsonObject();
                }
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no batch with event " + eventId + " reached the collector");
    }
}
