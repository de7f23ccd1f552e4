package com.valravia.hubble.sdk.utils;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A crash reported by Bugly goes to the collector's performance channel as an encrypted
 * record carrying the crash, and the same map (with the event id) goes back to Bugly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandlerTest {
    private StandInBackend backend;

    @Before
    public void setUp() {
        backend = StandIn.start();
        HubbleStatisticsSDK.hubbleDeployType = HubbleConstants.HubbleDeployType.Test;
        UrlConstants.initApiHost();
    }

    @Test
    public void crashIsForwardedEncrypted() throws Exception {
        // Crash type 0, with the type name, message and stack the record must carry. Only the type
        // and message are compared below.
        Map<String, String> back = new CrashHandler(RuntimeEnvironment.getApplication())
                .onCrashHandleStart(0, "java.lang.IllegalStateException", "boom", "at a.B.c(B.java:3)");
        // The returned map carries the crash record's event id.
        assertEquals("6930859397048320", back.get("event_id"));

        for (int i = 0; i < 500 && backend.last("/api/log/performance") == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull("nothing reached the performance channel", backend.last("/api/log/performance"));
        // The body is a JSON array of Base64 strings, each one an encrypted record. One crash
        // gives exactly one.
        JsonArray records = JsonParser.parseString(backend.last("/api/log/performance").body).getAsJsonArray();
        assertEquals(1, records.size());
        // The record must decrypt with AES/ECB/PKCS5Padding under this key, or doFinal throws and
        // the test fails.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"));
        String record = new String(cipher.doFinal(Base64.decode(records.get(0).getAsString(), Base64.NO_WRAP)),
                StandardCharsets.UTF_8);
        JsonObject attr = JsonParser.parseString(record).getAsJsonObject().getAsJsonObject("event_attr");
        assertEquals("java.lang.IllegalStateException", attr.get("errorType").getAsString());
        assertEquals("boom", attr.get("errorMessage").getAsString());
        // errorTime only has to be present, because its value depends on when the crash was
        // handled.
        assertTrue(attr.has("errorTime"));
    }
}
