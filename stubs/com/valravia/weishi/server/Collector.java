package com.valravia.weishi.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the statistics collector (hubble UrlConstants) and the log upload servers (com.zenberix.log.Constants), a part of {@link StandInBackend}.
 * Keeps the events posted to /api/log/* and the player error logs posted to /uploadVideoLog, gives the time, the send configs and the log upload state of
 * data/collector.json, and answers the update check from the newest version in data/app.json.
 */
public final class Collector {

    private final StandInBackend backend;
    /** The data set as loaded at the last reset; callers may change it. */
    public JsonObject data;
    /** The events posted to /api/log/* (a batch gives each of its events), in order. */
    public final List<JsonElement> events = new CopyOnWriteArrayList<>();

    Collector(StandInBackend backend) {
        this.backend = backend;
    }

    /** Registers this backend's paths. */
    void install() {
        reset();
        for (String channel : new String[]{"/api/log/batch", "/api/log/live", "/api/log/instant", "/api/log/performance"}) {
            backend.route(channel, request -> {
                JsonElement posted = request.body.startsWith("[") || request.body.startsWith("{")
                        ? JsonParser.parseString(request.body) : JsonParser.parseString("{}");
                if (posted.isJsonArray()) posted.getAsJsonArray().forEach(events::add);
                else events.add(request.body.startsWith("{") ? posted : form(request));
                return StandInBackend.ok(null);
            });
        }
        backend.route("/api/time", request -> {
            JsonObject time = new JsonObject();
            time.addProperty("sysTime", System.currentTimeMillis());
            return StandInBackend.ok(time);
        });
        backend.route("/api/config/deviceInfo", request -> StandInBackend.ok(data.get("sendConfig")));
        backend.route("/api/config/installed", request -> StandInBackend.ok(data.get("sendConfig")));
        backend.route("/api/app/checkUpdate", request -> {
            JsonObject version = backend.app.data.getAsJsonObject("version").deepCopy();
            version.addProperty("hasUpdate", newer(version.get("newVersion").getAsString(), request.param("version")));
            return StandInBackend.ok(version);
        });
        backend.route("log/getState", request -> {
            JsonObject state = new JsonObject();
            state.add("state", data.get("logState"));
            return StandInBackend.ok(state);
        });
        backend.route("openapi/doc/uploadLogFile", request -> StandInBackend.ok(null));
        backend.route("/uploadVideoLog", request -> {
            events.add(parts(request));
            return StandInBackend.ok(null);
        });
    }

    /** Back to the data set, forgetting what callers posted. */
    void reset() {
        data = StandInBackend.data("collector.json");
        events.clear();
    }

    /** Events whose text holds the given text (an event id, a field value). */
    public List<JsonElement> events(String text) {
        List<JsonElement> found = new CopyOnWriteArrayList<>();
        for (JsonElement event : events) if (event.toString().contains(text)) found.add(event);
        return found;
    }

    private static JsonObject form(StandInBackend.Request request) {
        JsonObject record = new JsonObject();
        for (String pair : request.body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) record.addProperty(pair.substring(0, eq), request.param(pair.substring(0, eq)));
        }
        return record;
    }

    /** The fields of a multipart form. */
    private static JsonObject parts(StandInBackend.Request request) {
        JsonObject record = new JsonObject();
        String type = request.headers.get("Content-type").get(0);
        for (String part : request.body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            int name = part.indexOf("name=\""), value = part.indexOf("\r\n\r\n");
            if (name >= 0 && value > 0) {
                record.addProperty(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(value + 4, part.length() - 2));
            }
        }
        return record;
    }

    /** Whether version a is newer than b ("2.8.0" than "2.7.1"); a missing b is older. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < x.length; i++) {
            int m = Integer.parseInt(x[i]), n = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (m != n) return m > n;
        }
        return false;
    }
}
