package com.valravia.weishi.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the program talks to, which can't be had here: the app's own web API, the live
 * platform (REST, room and chat sockets), the playback hosts, the statistics collector, the log upload servers
 * and the file hosts. One HTTP server on 127.0.0.1:{@link #PORT} answers every backend's paths from the data set
 * in stubs/com/valravia/weishi/server/data/ and from what callers have posted; the room and chat socket
 * servers listen on the next two ports. The same paths are answered over HTTPS on 443 and plain HTTP on 80 for
 * the host names the program fixes per deploy type (stubs/hosts points them here; the certificate for them is in
 * stubs/standin-server.p12, trusted through stubs/standin-trust.jks). Each backend's paths are answered by its own class (AppApi,
 * LivePlatform, PlaybackHosts, Collector), which registers them here.
 * Start it with {@link #get()}; callers (tests, the start command, a caller playing JS) add data through the
 * public members and give error answers with {@link #answer}.
 */
public final class StandInBackend {

    public static final int PORT = 8080;
    /** The data set shipped with the stand-in. */
    public static final File DATA = new File("stubs/com/valravia/weishi/server/data");

    /** Answers one request; returns the body, or null to let the next route or the files answer. */
    public interface Route {
        Answer answer(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        /** The body as sent (an upload's file). */
        public final byte[] bytes;
        public final Map<String, List<String>> headers;

        Request(HttpExchange exchange, byte[] bytes) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = exchange.getRequestURI().getRawQuery();
            this.bytes = bytes;
            this.body = new String(bytes, StandardCharsets.UTF_8);
            this.headers = exchange.getRequestHeaders();
        }

        /** A parameter of the query or of a form body, URL-decoded, or null. */
        public String param(String name) {
            for (String part : ((query == null ? "" : query) + "&" + (body == null ? "" : body)).split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).equals(name)) {
                    try {
                        return java.net.URLDecoder.decode(part.substring(eq + 1), "UTF-8");
                    } catch (Exception e) {
                        return part.substring(eq + 1);
                    }
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query)
                    + (body == null || body.isEmpty() ? "" : " " + (body.length() > 300 ? body.substring(0, 300) + "..." : body));
        }
    }

    public static final class Answer {
        public final int status;
        public final byte[] body;
        public final String type;
        public final Map<String, String> headers = new ConcurrentHashMap<>();

        public Answer(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        public static Answer json(String json) {
            return new Answer(200, json.getBytes(StandardCharsets.UTF_8), "application/json");
        }

        public Answer header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static StandInBackend running;

    /** Every request, in order. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<String[]> routePaths = new CopyOnWriteArrayList<>();
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private HttpServer http;
    public SignalServer room;
    public SignalServer chat;
    public final AppApi app = new AppApi(this);
    public final LivePlatform live = new LivePlatform(this);
    public final PlaybackHosts playback = new PlaybackHosts(this);
    public final Collector collector = new Collector(this);

    /** The running stand-in; starts it on first use. */
    public static synchronized StandInBackend get() {
        if (running == null) {
            StandInBackend backend = new StandInBackend();
            try {
                backend.start();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in backend could not start on port " + PORT, e);
            }
            running = backend;
        }
        return running;
    }

    private void start() throws Exception {
        room = new SignalServer(PORT + 1);
        chat = new SignalServer(PORT + 2);
        room.start();
        chat.start();
        http = serve(HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0));
        serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        KeyStore key = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin-server.p12")) {
            key.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(key, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        serve(https);
        app.install();
        live.install();
        playback.install();
        collector.install();
    }

    private HttpServer serve(HttpServer server) {
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        return server;
    }

    /** The base URL, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + PORT + "/";
    }

    /** Routes requests whose path ends with the suffix to the route, before the files. */
    public void route(String pathSuffix, Route route) {
        routePaths.add(new String[]{pathSuffix});
        routes.add(route);
    }

    /** Makes requests whose path ends with the suffix get this answer until {@link #reset()}. */
    public void answer(String pathSuffix, int status, String body) {
        answers.put(pathSuffix, new Answer(status, body.getBytes(StandardCharsets.UTF_8), "application/json"));
    }

    /** Forgets the requests, the answers given with {@link #answer} and what callers posted; reloads the data set. */
    public void reset() {
        requests.clear();
        answers.clear();
        room.frames.clear();
        chat.frames.clear();
        app.reset();
        live.reset();
        playback.reset();
        collector.reset();
    }

    /** The requests whose path ends with the suffix. */
    public List<Request> requests(String pathSuffix) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.endsWith(pathSuffix)) found.add(r);
        }
        return found;
    }

    /** The last request whose path ends with the suffix, or null. */
    public Request last(String pathSuffix) {
        List<Request> found = requests(pathSuffix);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange, readBytes(exchange.getRequestBody()));
            requests.add(request);
            Answer answer = null;
            for (Map.Entry<String, Answer> given : answers.entrySet()) {
                if (request.path.endsWith(given.getKey())) answer = given.getValue();
            }
            for (int i = 0; answer == null && i < routes.size(); i++) {
                if (request.path.endsWith(routePaths.get(i)[0])) answer = routes.get(i).answer(request);
            }
            if (answer == null) answer = file(request.path);
            if (answer == null) answer = new Answer(404, "{\"code\":404,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8), "application/json");
            exchange.getResponseHeaders().add("Content-Type", answer.type);
            for (Map.Entry<String, String> h : answer.headers.entrySet()) {
                exchange.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            boolean head = "HEAD".equals(request.method);
            exchange.sendResponseHeaders(answer.status, head ? -1 : answer.body.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** Files of the data set under data/files/, by path. */
    private Answer file(String path) throws IOException {
        File file = new File(new File(DATA, "files"), path);
        if (path.contains("..") || !file.isFile()) return null;
        return new Answer(200, Files.readAllBytes(file.toPath()), "application/octet-stream");
    }

    /** A JSON file of the data set. */
    public static JsonObject data(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, name).toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data " + name, e);
        }
    }

    /** The answer form the backends share: {"code":0,"msg":"","data":...}. */
    public static Answer ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("msg", "");
        body.add("data", data == null ? new JsonObject() : data);
        return Answer.json(body.toString());
    }

    /** {"key": value} */
    static JsonObject object(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
