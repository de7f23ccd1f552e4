package com.zenberix.livecore.manager;

import static com.zenberix.livecore.LiveRooms.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.SdkWorker;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.service.UploadService;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveRooms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * Entering a room reports the enter-room event (play type live) through the statistics SDK
 * to its collector (the SDK's Test host, pointed at the stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LPHubbleManagerTest {

    private final StandInBackend backend = StandIn.start();

    private JsonObject enterEvent() {
        for (StandInBackend.Request r : backend.requests("/api/log/batch")) {
            for (JsonElement e : JsonParser.parseString(r.body).getAsJsonArray()) {
                JsonObject attr = e.getAsJsonObject().getAsJsonObject("event_attr");
                if (attr != null && attr.has("event_id") && "5860596068018176".equals(attr.get("event_id").getAsString())) {
                    return attr;
                }
            }
        }
        return null;
    }

    @Test
    public void enteringTheRoomIsReported() throws Exception {
        // The statistics SDK starts again (another test of the JVM may have started it), on any network,
        // with its upload service bound and its Test host on the stand-in.
        Field started = HubbleStatisticsSDK.class.getDeclaredField("sContext");
        started.setAccessible(true);
        started.set(null, null);
        HubbleStatisticsSDK.setRestrictNetwork(false);
        HubbleStatisticsSDK.hubbleDeployType = HubbleConstants.HubbleDeployType.Test;
        UrlConstants.HUBBLE_HOST[HubbleConstants.HubbleDeployType.Test.ordinal()] = backend.url().replaceAll("/$", "");
        UrlConstants.initApiHost();
        backend.answer("/api/time", 200, "{\"code\":0,\"data\":{\"sysTime\":1700000000000}}");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UploadService.class);
        intent.putExtra(UploadService.BUNDLE_DATA_DEPLOY_MODE, HubbleConstants.HubbleDeployType.Test.name());
        UploadService service = Robolectric.buildService(UploadService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class), service.onBind(intent));
        try {
            LiveRooms.enter(123, null, null);
            waitUntil(() -> enterEvent() != null);
            JsonObject event = enterEvent();
            assertNotNull(event);
            assertEquals("1", event.get("play_type").getAsString());
        } finally {
            // The SDK is left unbound, its worker idle, and unstarted for the next test of the JVM (the service and
            // its database stay, as other tests of the JVM use them).
            SdkWorker.stop();
            started.set(null, null);
        }
    }
}
