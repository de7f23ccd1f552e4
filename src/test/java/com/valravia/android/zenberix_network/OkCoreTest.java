/*
 * Exercises OkCore requests against the server from StandIn.start(). Each request gets a
 * JsonConvert for Time and an OkResSubscribe that puts either the model or a "code msg" string
 * into an AtomicReference. Callbacks arrive through the main looper, so waitFor idles it until
 * that reference is set. The server's last() records the query and body it received, and the test
 * compares them with what was sent. The second test covers setTrustAllCerts over HTTPS and
 * OkCore.TrustManager on a certificate outside the trust store.
 */
package com.valravia.android.zenberix_network;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.JsonConvert;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.X509TrustManager;

/**
 * GET with query parameters and POST with a JSON body; the {"code","msg","data"} answer
 * becomes the model on success and an error with the server's code otherwise (the stand-in backend's
 * time of day, and a course download it refuses).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkCoreTest {
    /**
     * The model for the time answer, whose sysTime is filled in by JsonConvert.
     */
    public static class Time {
        public long sysTime;
    }

    private StandInBackend backend;

    @Before
    public void setUp() {
        OkCore.getInstance().init(RuntimeEnvironment.getApplication());
        // A server is started for each test, and its url() is the base for the request paths.
        backend = StandIn.start();
    }

    /**
     * Polls every 20 ms for up to 10000 ms, idling the main looper each round. On timeout it
     * returns quietly, so the assertion after it reports the failure.
     */
    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void getAndPostDeliverTheModelOrTheServersError() throws Exception {
        // Holds a Time on success or "code msg" on failure, so one assertion can show which one
        // came back.
        final AtomicReference<Object> got = new AtomicReference<>();
        OkCore.<Time>get(backend.url() + "api/time").param("id", "7 b")
                .converter(new JsonConvert<>(Time.class))
                .execute(new OkResSubscribe<Time>() {
                    @Override
                    protected void onSuccess(Time time) {
                        got.set(time);
                    }

                    @Override
                    protected void onFailed(long code, String msg) {
                        got.set(code + " " + msg);
                    }
                });
        waitFor(got);
        // The assertion's message is the held value, so a failure string is printed when the call
        // failed.
        assertTrue(String.valueOf(got.get()), got.get() instanceof Time);
        assertTrue(((Time) got.get()).sysTime > 0);
        // The space in "7 b" is sent as + in the query string, the form-style encoding.
        assertEquals("id=7+b", backend.last("api/time").query);

        final AtomicReference<Object> failed = new AtomicReference<>();
        HashMap<String, String> body = new HashMap<>();
        body.put("id", "missing");
        // upJson sends the map as a JSON body; with a single entry its text is fixed as
        // {"id":"missing"}.
        OkCore.<Time>post(backend.url() + "m/course/download").upJson(body)
                .converter(new JsonConvert<>(Time.class))
                .execute(new OkResSubscribe<Time>() {
                    @Override
                    protected void onSuccess(Time time) {
                        failed.set(time);
                    }

                    @Override
                    protected void onFailed(long code, String msg) {
                        failed.set(code + " " + msg);
                    }
                });
        waitFor(failed);
        assertEquals("{\"id\":\"missing\"}", backend.last("m/course/download").body);
        // The server's code 404 and its message reach onFailed, joined with a space.
        assertEquals("404 无此课程", failed.get());
    }

    /** A self-signed certificate for localhost that this JVM's trust store does not hold. */
    private static final String OTHER_CERT = "MIIBVjCB/KADAgECAgkAhisgKrVfjlEwCgYIKoZIzj0EAwIwEDEOMAwGA1UEAxMF"
            + "b3RoZXIwIBcNMjYxMjE4MjIzNzI0WhgPMjEyNjExMjQyMjM3MjRaMBAxDjAMBgNVBAMTBW90aGVyMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEldZYNHRtkBgup+gd"
            + "MGKlLZf5ZANDap08ejQ38bcseR0wogAJkHQRFj2axB3iikvS92EaA4HVxmikD/NSgKZu76M9MDswHQYDVR0OBBYEFNetF4VK7+oWJ2b2vi3PTXv5LgJzMBoGA1UdEQQT"
            + "MBGCCWxvY2FsaG9zdIcEfwAAATAKBggqhkjOPQQDAgNJADBGAiEAjEGqSIG/v3Pa8ke+mBbGVV0l8vRhjTBCR2+LGD8PzgMCIQC/+bykFWzAUbw7lYecHZba38qZeUx1"
            + "APDgMz8CP17RLg==";

    /** The client of setTrustAllCerts reaches the stand-in's HTTPS (trusted here) and refuses a certificate not trusted. */
    @Test
    public void trustAllCertsClientChecksTheServersCertificate() throws Exception {
        final AtomicReference<Object> got = new AtomicReference<>();
        OkCore.<Time>get("https://localhost/api/time").setTrustAllCerts(true)
                .converter(new JsonConvert<>(Time.class))
                .execute(new OkResSubscribe<Time>() {
                    @Override
                    protected void onSuccess(Time time) {
                        got.set(time);
                    }

                    @Override
                    protected void onFailed(long code, String msg) {
                        got.set(code + " " + msg);
                    }
                });
        waitFor(got);
        assertTrue(String.valueOf(got.get()), got.get() instanceof Time);

        // Builds the certificate from the Base64 DER text above with the standard X.509 factory.
        X509Certificate other = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(java.util.Base64.getDecoder().decode(OTHER_CERT)));
        // checkServerTrusted must throw CertificateException for this certificate. If it returns
        // normally the test fails, and the empty catch is the passing case.
        try {
            ((X509TrustManager) new OkCore.TrustManager()).checkServerTrusted(new X509Certificate[]{other}, "ECDHE_ECDSA");
            fail("a certificate outside the trust store was accepted");
        } catch (CertificateException expected) {
        }
    }
}
