/*
 * Drives SessionImpl against an in-process WebSocket server on a free loopback port. A
 * RecordingListener collects text messages and the flag of each connect success, and waitFor pumps
 * Robolectric's paused main looper while polling, so anything the session posts there gets to run.
 * The tests cover a task's send-and-echo round trip, retries that end on a backup URL, and the
 * repeating ping timer restarting. They also cover connections under an SDK level faked below
 * Android N, both plain and over TLS.
 */
package com.callaria.network.session;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.callaria.network.connection.JavaWebSocket;
import com.callaria.network.helpers.ConnectionError;
import com.callaria.network.helpers.timer.StrategyTimerImpl;
import com.callaria.network.task.CommonMessage;
import com.callaria.network.task.ITask;
import com.callaria.network.task.ITaskListener;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A session connects to a WebSocket server and routes the server's messages to its task.
 * The connection is left open: any session failure starts SessionImpl's weak-network probe, which
 * also probes an outside host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionImplTest {

    /**
     * Recreated in setUp before every test.
     */
    private EchoServer server;

    /**
     * Counts opened connections and answers each text frame with the same text prefixed by
     * "echo:", so a sent message comes back to the client in a form the test can recognise.
     */
    static class EchoServer extends WebSocketServer {
        final AtomicInteger opened = new AtomicInteger();
        final List<WebSocket> sockets = new CopyOnWriteArrayList<>();

        EchoServer() {
            // Port 0 lets the OS pick a free port; getPort() reports the real port only once the
            // server is bound, which setUp waits for.
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            opened.incrementAndGet();
            sockets.add(conn);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            conn.send("echo:" + message);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
        }
    }

    /**
     * Records only text messages and the reConnect flag of each success; the other callbacks do
     * nothing, so an error shows up only as a missing entry and a timed-out wait.
     */
    static class RecordingListener implements ITaskListener {
        final List<String> messages = new CopyOnWriteArrayList<>();
        final List<Boolean> successes = new CopyOnWriteArrayList<>();

        @Override
        public void onMessage(String message) {
            messages.add(message);
        }

        @Override
        public void onMessage(ByteBuffer data) {
        }

        @Override
        public void onSendMessageFailure(String data, String reason) {
        }

        @Override
        public void onClose() {
        }

        @Override
        public void onError(ConnectionError error) {
        }

        @Override
        public void onSuccess(Boolean reConnect) {
            successes.add(reConnect);
        }

        @Override
        public void onStateChanged(SessionState sessionState) {
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new EchoServer();
        server.start();
        waitFor(() -> server.getPort() > 0);
    }

    /**
     * Polls for up to 10 s. Each round advances the main looper's clock by 50 ms so delayed posts
     * fire, then sleeps 20 ms for the socket threads. On timeout it returns quietly and leaves the
     * following assertion to fail; the final idle runs anything posted just as the condition
     * became true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each session built here allows reconnecting and is given the same echo-server URL that most
     * tests then pass to connect.
     */
    private SessionImpl newSession(RecordingListener listener) {
        return new SessionImpl.Builder("ws://127.0.0.1:" + server.getPort())
                .setSessionListener(listener)
                .setCouldReConnect(true)
                .build();
    }

    @Test
    public void taskSendsAndReceivesThroughTheSession() throws Exception {
        RecordingListener listener = new RecordingListener();
        SessionImpl session = newSession(listener);
        // The converter marks an echoed frame as the session's own message by its "echo:" prefix;
        // the assertions show such a frame still reaches the listener's onMessage.
        ITask task = session.requestTask(data -> {
            CommonMessage message = new CommonMessage();
            message.isOwnMessage = data.startsWith("echo:");
            return message;
        }, listener, "room");
        session.connect("ws://127.0.0.1:" + server.getPort());
        waitFor(() -> !listener.successes.isEmpty());
        // A first connect, not a reconnect, reports the flag as false.
        assertEquals(Boolean.FALSE, listener.successes.get(0));

        // The heartbeat JSON goes to the server and comes back prefixed, so the first recorded
        // message is exactly "echo:" followed by the sent text.
        task.send("{\"message_type\":\"heart_beat\"}");
        waitFor(() -> !listener.messages.isEmpty());
        assertEquals("echo:{\"message_type\":\"heart_beat\"}", listener.messages.get(0));
    }

    /** A server that refuses is tried again after 2 and 4 s; from the third failure on the backup URLs are tried. */
    @Test
    public void refusedServerIsRetriedThenTheBackupURLConnects() throws Exception {
        // Binding port 0 and closing the socket straight away yields a port with nothing
        // listening, so connects to it are refused.
        int refusing;
        try (ServerSocket closed = new ServerSocket(0)) {
            refusing = closed.getLocalPort();
        }
        RecordingListener listener = new RecordingListener();
        SessionImpl session = newSession(listener);
        // The backup list is a new mutable ArrayList whose one entry is the echo server's URL.
        session.setBackupURL(new ArrayList<>(Collections.singletonList("ws://127.0.0.1:" + server.getPort())));
        session.connect("ws://127.0.0.1:" + refusing);
        // Up to 100 rounds each advance the looper clock by 500 ms, about 50 s of timer time,
        // which covers the 2 s and 4 s retry delays before the backup is used; the loop stops at
        // the first success.
        for (int i = 0; i < 100 && listener.successes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        // The success reached through the backup reports the flag as true, and the echo server saw
        // exactly one connection.
        assertEquals(Boolean.TRUE, listener.successes.get(0));
        assertEquals(1, server.opened.get());
    }

    /** A repeating timer (the session's ping timer) fires again once started after a cancel or a new interval. */
    @Test
    public void repeatingTimerRunsAgainWhenStartedAfterCancelOrNewInterval() {
        AtomicInteger fired = new AtomicInteger();
        // Only the final total is checked: four ticks across three starts must add up to exactly 3
        // fires, so a timer that cancel or resetInterval left unable to fire again would show as a
        // lower count.
        StrategyTimerImpl ping = new StrategyTimerImpl(1, true, fired::incrementAndGet);
        ping.start();
        ping.timingAction();
        ping.cancel();
        ping.start();
        ping.timingAction();
        ping.resetInterval(2);
        ping.start();
        ping.timingAction();
        ping.timingAction();
        assertEquals(3, fired.get());
    }

    /** Below Android N a plain (ws) connection opens as on later versions: there is no certificate host to check. */
    @Test
    public void plainConnectionOpensBelowN() throws Exception {
        RecordingListener listener = new RecordingListener();
        SessionImpl session = newSession(listener);
        session.requestTask(data -> new CommonMessage(), listener, "room");
        // SDK_INT is a static final field, forced through reflection to API 23 (M); the finally
        // block restores the real value so later tests in the same runner don't see it.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            session.connect("ws://127.0.0.1:" + server.getPort());
            waitFor(() -> !listener.successes.isEmpty());
            // A plain ws connection opens at API 23 just as it does at the runner's level and
            // reports a first success with the flag false.
            assertEquals(Boolean.FALSE, listener.successes.get(0));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** Below Android N the host is checked after the handshake: a server certified for other hosts is closed at once, unheard. */
    @Test
    public void serverOfAnotherHostIsClosedBelowN() throws Exception {
        // This server greets each client with "hello" as soon as it connects, so any message
        // reaching the listener would show the connection had been used.
        EchoServer tls = new EchoServer() {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                conn.send("hello");
            }
        };
        // Loads the server's key and certificate from the PKCS12 file into the key managers that
        // the TLS context serves.
        KeyStore key = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin-server.p12")) {
            key.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(key, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        tls.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(context));
        tls.start();
        waitFor(() -> tls.getPort() > 0);
        RecordingListener listener = new RecordingListener();
        // The DNS resolver maps any host to loopback, so the made-up host name reaches the TLS
        // server while still differing from the hosts in its certificate; the URL comes from
        // connect rather than from the builder.
        SessionImpl session = new SessionImpl.Builder("").setSessionListener(listener).setTimeoutInterval(60)
                .setDnsResolver(host -> Collections.singletonList(InetAddress.getLoopbackAddress())).build();
        session.requestTask(data -> new CommonMessage(), listener, "room");
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            session.connect("wss://other.example:" + tls.getPort());
            // mWebSocket is read right after connect returns, so the socket must already exist by
            // then; the cast expects the JavaWebSocket implementation.
            JavaWebSocket socket = (JavaWebSocket) session.mWebSocket;
            // Both the WebSocket and its underlying socket must end up closed with no greeting
            // received, so the connection is dropped straight after the handshake.
            waitFor(() -> socket.isClosed() && socket.getSocket().isClosed());
            assertTrue(socket.getSocket().isClosed());
            assertTrue(listener.messages.isEmpty());
        } finally {
            // Restores SDK_INT and stops only this TLS server, whether or not the asserts passed.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            tls.stop();
        }
    }
}
