package com.valravia.weishi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;

/**
 * Stand-in for the playback hosts (wzzbvideoplayer HostConfig, playback and liveback PBConstants, knowledge and dot hosts,
 * the liveback SDK's token, download and dot hosts, the legacy player's video platform), a part of {@link StandInBackend}.
 * It also answers the app's playback sign-in (m/api/live/playback/sign). It answers from data/playback.json: its
 * classes, each with a video and a replay signal file under data/files/, teacher dots, opened red envelopes and
 * knowledge points, the play and download tokens given for each class; it keeps the student dots, live rooms' dots,
 * feedback and sign-ins that callers post and gives the dots back.
 */
public final class PlaybackHosts {

    private final StandInBackend backend;
    /** The data set as loaded plus what callers posted; callers may add classes to "classes". */
    public JsonObject data;

    PlaybackHosts(StandInBackend backend) {
        this.backend = backend;
    }

    /** Registers this backend's paths. */
    void install() {
        backend.route("/web/playback/getPlaybackInfo", r -> playable(r.param("room_id"), false));
        backend.route("/web/video/getPlayUrl", r -> playable(r.param("vid"), true));
        backend.route("/web/playback/getPlaybackInfoV2", r -> download(r.param("entity_number")));
        backend.route("/web/playback/getDownloadInfoV2", r -> download(r.param("entity_number")));
        backend.route("/web/playback/getExpression", r -> {
            JsonObject room = find(r.param("room_id"));
            return room == null ? missing() : StandInBackend.ok(StandInBackend.object("expression", room.get("expression")));
        });
        backend.route("/openapi/data/lowflow", r -> StandInBackend.ok(StandInBackend.object("result", data.getAsJsonObject("lowflow").get(r.param("resource")))));
        backend.route("/dot/getDotInfo", r -> {
            JsonObject answer = StandInBackend.object("dotLog", dots(r.param("entityNumber"), r.param("userNumber")));
            answer.add("snapshotPrefix", snapshotPrefix(find(r.param("entityNumber"))));
            return StandInBackend.ok(answer);
        });
        backend.route("/dot/setDotInfo", r -> {
            JsonObject posted = JsonParser.parseString(r.body).getAsJsonObject();
            data.getAsJsonObject("dots").add(posted.get("entityNumber").getAsString() + "/" + posted.get("userNumber").getAsString(),
                    JsonParser.parseString(posted.get("dotLog").getAsString()));
            return StandInBackend.ok(null);
        });
        backend.route("/openapi/dot/getDot", r -> {
            JsonObject room = find(r.param("entity_number"));
            if (room == null) return missing();
            if (r.headers.get("Host").get(0).contains("videoplatform")) { // the video platform's form of the dot list
                JsonObject dots = StandInBackend.object("dot_log", room.get("teacher_dots"));
                dots.addProperty("status", "1");
                dots.addProperty("entity_number", r.param("entity_number"));
                dots.addProperty("entity_type", r.param("entity_type"));
                return StandInBackend.ok(dots);
            }
            JsonObject answer = StandInBackend.object("dotLog", room.get("teacher_dots"));
            answer.add("snapshotPrefix", snapshotPrefix(room));
            return StandInBackend.ok(answer);
        });
        backend.route("/live/api/live/dot/v2/getRedEnvelopeStatus", r -> {
            JsonObject posted = JsonParser.parseString(r.body).getAsJsonObject();
            JsonObject room = find(posted.get("roomNumber").getAsString());
            if (room == null) return missing();
            JsonElement opened = room.getAsJsonObject("opened_red_envelopes").get(posted.get("userNumber").getAsString());
            return StandInBackend.ok(StandInBackend.object("redEnvelopeIdList", opened == null ? new JsonArray() : opened));
        });
        backend.route("/coursewareManage/mis/playbackManagement/listPlaybackPoint", r -> {
            JsonObject room = find(JsonParser.parseString(r.body).getAsJsonObject().get("roomNumber").getAsString());
            return room == null ? missing() : StandInBackend.ok(room.get("knowledge"));
        });
        backend.route("/feedback/submit", r -> {
            data.getAsJsonArray("feedback").add(JsonParser.parseString(r.body));
            return StandInBackend.ok(new JsonPrimitive("ok"));
        });
        backend.route("/vod/video/getPlayUrl", r -> playable(r.param("vid"), true));
        backend.route("/web/playback/getDownloadInfo", r -> download(r.param("entity_number")));
        backend.route("/video/resolvePlayToken", r -> token("play_token", r));
        backend.route("/video/resolveDownloadToken", r -> token("download_token", r));
        backend.route("/common-service/live-service/app-playback-entry", r -> {
            JsonArray schedules = new JsonArray();
            for (JsonElement c : data.getAsJsonArray("classes")) {
                JsonObject room = c.getAsJsonObject();
                if (r.param("room_id") != null && !r.param("room_id").equals(room.get("room_id").getAsString())) continue;
                JsonObject play = StandInBackend.object("roomNo", room.get("room_id"));
                play.add("videoId", room.get("video_id"));
                play.add("partnerId", room.get("partner_id"));
                play.add("sign", room.get("play_token"));
                JsonObject item = StandInBackend.object("playParams", play);
                item.add("canPlayback", StandInBackend.object("flag", new JsonPrimitive(true)));
                schedules.add(item);
            }
            return StandInBackend.ok(StandInBackend.object("schedules", schedules));
        });
        backend.route("/dot/setLiveDotInfo", r -> {
            data.getAsJsonArray("live_dots").add(JsonParser.parseString(r.body));
            return StandInBackend.ok(null);
        });
        backend.route("/m/api/live/playback/sign", r -> {
            data.getAsJsonArray("signs").add(JsonParser.parseString(r.body));
            return StandInBackend.Answer.json("{\"code\":200,\"msg\":\"\"}");
        });
    }

    /** Back to the data set, forgetting what callers posted. */
    void reset() {
        data = StandInBackend.data("playback.json");
    }

    /** The class whose room id or video id is the given one, or null. */
    private JsonObject find(String id) {
        for (JsonElement room : data.getAsJsonArray("classes")) {
            JsonObject c = room.getAsJsonObject();
            if (c.get("room_id").getAsString().equals(id) || c.get("video_id").getAsString().equals(id)) return c;
        }
        return null;
    }

    /** The class a play or download token was given for, with the logger id the token services add. */
    private StandInBackend.Answer token(String kind, StandInBackend.Request r) {
        String token = JsonParser.parseString(r.body).getAsJsonObject().get("token").getAsString();
        for (JsonElement c : data.getAsJsonArray("classes")) {
            JsonObject room = c.getAsJsonObject();
            if (!token.equals(room.get(kind).getAsString())) continue;
            JsonObject info = new JsonObject();
            for (String member : new String[]{"room_id", "video_id", "partner_id", "session_id", "title"}) info.add(member, room.get(member));
            JsonObject answer = StandInBackend.object("data", info);
            answer.addProperty("code", 0);
            answer.addProperty("msg", "");
            answer.addProperty("logger_id", r.headers.containsKey("Logger-id") ? r.headers.get("Logger-id").get(0) : "");
            return StandInBackend.Answer.json(answer.toString());
        }
        return StandInBackend.Answer.json("{\"code\":1,\"msg\":\"no such token\"}");
    }

    private static StandInBackend.Answer missing() {
        return StandInBackend.Answer.json("{\"code\":1,\"msg\":\"no such class\"}");
    }

    private JsonElement dots(String entityNumber, String userNumber) {
        JsonElement kept = data.getAsJsonObject("dots").get(entityNumber + "/" + userNumber);
        return kept == null ? new JsonArray() : kept;
    }

    private JsonElement snapshotPrefix(JsonObject room) {
        return room == null ? null : new JsonPrimitive(backend.url() + room.get("snapshot_prefix").getAsString());
    }

    private static long size(JsonObject room) {
        return new File(new File(StandInBackend.DATA, "files"), room.get("video").getAsString()).length();
    }

    /** Playback info of a class (video, signal file) or, by its video id, the video's play URLs. */
    private StandInBackend.Answer playable(String id, boolean videoOnly) {
        JsonObject room = find(id);
        if (room == null) return missing();
        JsonObject cdn = new JsonObject();
        cdn.addProperty("cdn", "stand-in");
        // plain URLs where the code reads enc_url: Utils.decodeUrl leaves them as they are
        cdn.addProperty("url", backend.url() + room.get("video").getAsString());
        cdn.addProperty("enc_url", backend.url() + room.get("video").getAsString());
        JsonArray cdns = new JsonArray();
        cdns.add(cdn);
        JsonObject item = StandInBackend.object("cdn_list", cdns);
        item.addProperty("size", size(room));
        JsonObject info = StandInBackend.object("play_info", StandInBackend.object(room.get("definition").getAsString(), item));
        info.add("video_id", room.get("video_id"));
        JsonObject video = StandInBackend.object("video_id", room.get("video_id"));
        video.add("partner_id", room.get("partner_id"));
        video.add("title", room.get("title"));
        info.add("video_info", video);
        if (videoOnly) return StandInBackend.ok(info);
        info.add("group_id", room.get("group_id"));
        info.add("snapshot_prefix", snapshotPrefix(room));
        JsonObject all = StandInBackend.object("name", new JsonPrimitive("all.json"));
        all.addProperty("url", backend.url() + room.get("signal").getAsString());
        info.add("signal", StandInBackend.object("all", all));
        return StandInBackend.ok(info);
    }

    /** A class's download info: its in-class video and signal file. */
    private StandInBackend.Answer download(String id) {
        JsonObject room = find(id);
        if (room == null) return missing();
        JsonObject video = StandInBackend.object("url", new JsonPrimitive(backend.url() + room.get("video").getAsString()));
        video.add("enc_url", video.get("url"));
        video.addProperty("size", size(room));
        JsonArray videos = new JsonArray();
        videos.add(video);
        JsonObject inClass = StandInBackend.object("playback_videos", videos);
        for (String member : new String[]{"video_id", "partner_id", "room_id", "group_id", "session_id"}) {
            inClass.add(member, room.get(member));
        }
        inClass.addProperty("video_signal_url", backend.url() + room.get("signal").getAsString());
        return StandInBackend.ok(StandInBackend.object("in_class", inClass));
    }
}
