package com.valravia.hubble.sdk.utils;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.api.UrlConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * BASE-5: a crash reported by Bugly goes to the collector's performance channel as an encrypted
 * record carrying the crash, and the same map (with the event id) goes back to Bugly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandlerTest {
    private HttpServer server;
    private final LinkedBlockingQueue<String> bodies = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/log/performance", exchange -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            bodies.add(out.toString("UTF-8"));
            exchange.sendResponseHeaders(200, -1);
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
    }

    @Test
    public void crashIsForwardedEncrypted() throws Exception {
        Map<String, String> back = new CrashHandler(RuntimeEnvironment.getApplication())
                .onCrashHandleStart(0, "java.lang.IllegalStateException", "boom", "at a.B.c(B.java:3)");
        assertEquals("6930859397048320", back.get("event_id"));

        String body = bodies.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing reached the performance channel", body);
        JsonArray records = JsonParser.parseString(body).getAsJsonArray();
        assertEquals(1, records.size());
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"));
        String record = new String(cipher.doFinal(Base64.decode(records.get(0).getAsString(), Base64.NO_WRAP)),
                StandardCharsets.UTF_8);
        JsonObject attr = JsonParser.parseString(record).getAsJsonObject().getAsJsonObject("event_attr");
        assertEquals("java.lang.IllegalStateException", attr.get("errorType").getAsString());
        assertEquals("boom", attr.get("errorMessage").getAsString());
        assertTrue(attr.has("errorTime"));
    }
}
