/*
 * Serves the live platform's REST paths and answers the room and chat socket frames, all from one
 * data set that reset reloads from live.json. enterinfo hands out a fresh token on each call, and
 * a socket's login_req is taken only with a token given since the last reset; that login frame is
 * then kept as the socket's membership and gives its room through class_id. What requests and
 * frames carry is kept in lists by owner and kind, which later requests and frames read back. One
 * counter numbers tokens, sessions, chat messages and whispers. install must run before any
 * request or socket traffic, since it creates the media server and hooks the responders the room
 * and chat servers answer through.
 */
package com.valravia.weishi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the live platform's REST hosts (LPConstants' web, quick, quick DNS and interactive hosts), the app's
 * own live sign-in paths (m/api/live/studentEnter and sign) and the state its room and chat sockets answer from, a
 * part of {@link StandInBackend}. The rooms are those of data/live.json, one per room type the app enters; what
 * members send (chat, whispers, hand-ups, quiz and survey answers, shapes, broadcasts) and what callers post
 * (check-ins, sign-ins, coins) is kept and given back where a later request asks for it. Its media server
 * ({@link MediaServer}) tells the engine stand-in of each client who publishes in its room.
 */
public final class LivePlatform {

    private final StandInBackend backend;
    /**
     * Loaded by reset; room() hands out this data set's own room objects, so changes made through
     * them, such as a new notice, last until the next reset.
     */
    private JsonObject data;
    /** The login_req of each member of the room server, and of the chat server, by socket. */
    private final Map<WebSocket, JsonObject> members = new ConcurrentHashMap<>();
    /**
     * The chat server's logins, kept apart from the room server's; roomOf looks in members first
     * and then here.
     */
    private final Map<WebSocket, JsonObject> chatMembers = new ConcurrentHashMap<>();
    /** What was sent or posted, by room (or user) and kind, in order. */
    private final Map<String, List<JsonObject>> kept = new ConcurrentHashMap<>();
    /**
     * One counter for token suffixes, login sessions, chat message ids and whisper ids, so none of
     * these repeat in a run, not even across resets.
     */
    private final AtomicInteger ids = new AtomicInteger();
    /** The tokens enterinfo gave out since the reset, in order; the sockets log in only with one of them. */
    public final List<String> tokens = new CopyOnWriteArrayList<>();
    /** Every token enterinfo gave out, also before the reset. */
    private final List<String> given = new CopyOnWriteArrayList<>();
    /**
     * Null until install; enterInfo and the socket answers use it without a check, while reset
     * skips it while it is null.
     */
    private MediaServer media;

    LivePlatform(StandInBackend backend) {
        this.backend = backend;
        // Runs before install, so media is still null here and backend.room may be too; reset
        // checks both.
        reset();
    }

    /** The room of the data set with this id (its enter info: class_data and the room's state), or null; callers may change it. */
    public JsonObject room(Object roomId) {
        // Ids are matched as text, so 123 and "123" find the same room; a missing room gives null,
        // and the object returned is not a copy.
        return data.getAsJsonObject("rooms").getAsJsonObject(String.valueOf(roomId));
    }

    /** What was kept of this kind for the room or user, e.g. kept(123, "message_send"), kept("L1/u1", "checkIn") (lesson/user). */
    public List<JsonObject> kept(Object owner, String kind) {
        // The key is owner, "/" and kind, so kept(123, "sign") and kept("123", "sign") share one
        // list; even a read creates an empty list, which stays until reset.
        return kept.computeIfAbsent(owner + "/" + kind, k -> new CopyOnWriteArrayList<>());
    }

    /** Registers this backend's paths and starts its media server. */
    void install() throws java.io.IOException {
        // Made first, because enterinfo and the responders below use it; if its constructor throws
        // IOException, no path gets registered.
        media = new MediaServer(this);
        // Both versions of the path give the same answer, as with getMasterInfo below.
        backend.route("/enterinfo", r -> enterInfo(r));
        backend.route("/enterinfoV2", r -> enterInfo(r));
        backend.route("/web/getMasterInfo", r -> StandInBackend.ok(master(r.param("room_id"))));
        backend.route("/web/getMasterInfoV2", r -> StandInBackend.ok(master(r.param("room_id"))));
        // Answers with the data room's group_info; an unknown room gets the 404 form from refusal.
        backend.route("/room/getGroupIdMap", r -> room(r.param("room_id")) == null ? refusal("no such room")
                : StandInBackend.ok(StandInBackend.object("group_info", room(r.param("room_id")).get("group_info"))));
        backend.route("/openapi/getExpression", r -> StandInBackend.ok(data.get("expressions")));
        backend.route("/openapi/room/getRoomVideoType", r -> room(r.param("room_id")) == null ? refusal("no such room")
                : StandInBackend.ok(StandInBackend.object("pure_video", room(r.param("room_id")).get("pure_video"))));
        // This path reads roomId rather than room_id, and renames the data's enter_type to
        // enterType.
        backend.route("/openapi/room/getEnterType", r -> room(r.param("roomId")) == null ? refusal("no such room")
                : StandInBackend.ok(StandInBackend.object("enterType", room(r.param("roomId")).get("enter_type"))));
        backend.route("/web/chat/getUserList", r -> StandInBackend.ok(StandInBackend.object("list", data.get("whisper_teachers"))));
        // The whisper history between the body's two numbers, taken from what the chat server
        // kept.
        backend.route("/web/chat/getRecord", r -> StandInBackend.ok(StandInBackend.object("list", whispers(json(r)))));
        // Kept under the body's fromUserNumber, where callers of kept can read it; the answer is
        // the plain ok.
        backend.route("/web/chat/updateRecordStatus", r -> keep(text(json(r), "fromUserNumber"), "updateRecordStatus", json(r), null));
        backend.route("/parentmeeting/sendCoin", r -> coins(json(r)));
        // The /avatar paths answer in the interactive form; group member info, rank list, best
        // student and achievement come straight from the data's teamwork block.
        backend.route("/avatar/checkInfo", r -> interactive(checkInfo(json(r))));
        backend.route("/avatar/checkIn", r -> checkIn(json(r)));
        backend.route("/avatar/studentGrouping", r -> interactive(grouping(json(r))));
        backend.route("/avatar/groupMemberInfo", r -> interactive(data.getAsJsonObject("teamwork").get("group_member_info")));
        backend.route("/avatar/pkRankList", r -> interactive(data.getAsJsonObject("teamwork").get("pk_rank_list")));
        backend.route("/avatar/bestStudent", r -> interactive(data.getAsJsonObject("teamwork").get("best_student")));
        backend.route("/avatar/getClassRoomAchievement", r -> interactive(data.getAsJsonObject("teamwork").get("achievement")));
        // Each quiz item result is kept by the body's userNumber and answered with an empty data
        // object.
        backend.route("/avatar/uploadQuizItemResult", r -> keep(text(json(r), "userNumber"), "uploadQuizItemResult", json(r), interactive(null)));
        backend.route("/m/api/live/studentEnter", r -> studentEnter(json(r)));
        // Kept by roomNumber in the same list that studentEnter counts, and answered in the app
        // API's form rather than StandInBackend's.
        backend.route("/m/api/live/sign", r -> keep(text(json(r), "roomNumber"), "sign", json(r), AppApi.ok(null)));
        // Frames arriving at the room server are answered by room(), and a socket that goes away
        // is handled by left().
        backend.room.responder = new SignalServer.Responder() {
            @Override
            public String respond(WebSocket from, JsonObject frame) {
                return room(from, frame);
            }

            @Override
            public void left(WebSocket socket) {
                LivePlatform.this.left(socket);
            }

            // Every frame the room server sends passes here: the media server is told of it under
            // the recipient's room, and the frame that actually goes out is the one media.served
            // gives back.
            @Override
            public String sent(WebSocket to, String frame) {
                media.told(roomOf(to), frame);
                return media.served(frame);
            }
        };
        // The chat server needs only answers, which chat() gives.
        backend.chat.responder = (from, frame) -> chat(from, frame);
    }

    /** Back to the data set, forgetting what callers posted and sent; sockets of earlier callers are no longer members. */
    void reset() {
        // A fresh parse, so every change made through room() is dropped.
        data = StandInBackend.data("live.json");
        members.clear();
        chatMembers.clear();
        kept.clear();
        // tokens is emptied but given is not, so clients from before the reset can log in again
        // only through refuse, and then without becoming members.
        tokens.clear();
        // Skipped while backend.room is still null, as when the constructor calls reset.
        if (backend.room != null) {
            // With the sockets dropped, toRoom and whisper delivery no longer reach clients that
            // connected before the reset.
            backend.room.sockets.clear();
            backend.chat.sockets.clear();
        }
        if (media != null) media.reset();
    }

    // --- REST ---

    private StandInBackend.Answer enterInfo(StandInBackend.Request r) {
        JsonObject room = room(r.param("room_id"));
        if (room == null) return refusal("no such room");
        // A copy, so the token, user and address added below never reach the data set.
        JsonObject info = room.deepCopy();
        // The room must have class_data; its xmpp field is set to the media server's address.
        info.getAsJsonObject("class_data").addProperty("xmpp", media.address());
        // Settings the room leaves out are taken from the data set's top level.
        for (String key : new String[]{"partner_config", "trtc_config", "partner_id"}) {
            if (!info.has(key)) info.add(key, data.get(key));
        }
        // The data's token, a dash and the next counter value, so with the counter at 4 the token
        // ends in "-5".
        info.addProperty("token", data.get("token").getAsString() + "-" + ids.incrementAndGet());
        tokens.add(info.get("token").getAsString());
        // A room that nests a parent room also opens that parent's own token for login.
        if (info.has("parent_room_enter_info")) {
            tokens.add(info.getAsJsonObject("parent_room_enter_info").getAsJsonObject("user_data").get("token").getAsString());
        }
        // All tokens since the reset are added again on each call, so given holds repeats; refuse
        // only asks whether a token is in it.
        given.addAll(tokens);
        info.add("master", master(r.param("room_id")));
        // user_data mirrors the request's parameters; a parameter that is absent becomes a JSON
        // null.
        JsonObject user = new JsonObject();
        user.addProperty("user_number", r.param("user_number"));
        user.addProperty("user_name", r.param("user_name"));
        user.addProperty("user_avatar", r.param("user_avatar"));
        user.addProperty("user_role", r.param("user_role"));
        info.add("user_data", user);
        // In seconds, not milliseconds.
        info.addProperty("timestamp", System.currentTimeMillis() / 1000);
        info.addProperty("enter_room_type", "0");
        // Everyone in the room, members and the data's users alike, in the form media.served
        // gives, as with the socket answers.
        JsonObject active = frame("user_active_res");
        active.add("user_list", users(String.valueOf(r.param("room_id")), null));
        info.add("active_user_list", JsonParser.parseString(media.served(active.toString())));
        return StandInBackend.ok(info);
    }

    /** The room's master info: the room and chat socket servers, and the room's own link settings. */
    private JsonObject master(String roomId) {
        // Built on a copy of the shared master block, then the room's own master fields replace
        // those of the same name, and the socket urls are set last, so data can never override
        // them.
        JsonObject master = data.getAsJsonObject("master").deepCopy();
        JsonObject room = room(roomId);
        if (room != null && room.has("master")) {
            for (Map.Entry<String, JsonElement> e : room.getAsJsonObject("master").entrySet()) master.add(e.getKey(), e.getValue());
        }
        master.add("room_server", StandInBackend.object("url", new JsonPrimitive(backend.room.url())));
        master.add("chat_server", StandInBackend.object("url", new JsonPrimitive(backend.chat.url())));
        return master;
    }

    /**
     * Every kept whisper between the two numbers, in either direction and in the order sent; the
     * ask must have fromNumber and toNumber.
     */
    private JsonArray whispers(JsonObject ask) {
        JsonArray list = new JsonArray();
        for (JsonObject w : kept("whisper", "message_whisper_send")) {
            String from = w.getAsJsonObject("from").get("number").getAsString();
            String to = w.getAsJsonObject("to").get("number").getAsString();
            if (ask.get("fromNumber").getAsString().equals(from) && ask.get("toNumber").getAsString().equals(to)
                    || ask.get("fromNumber").getAsString().equals(to) && ask.get("toNumber").getAsString().equals(from)) {
                list.add(w);
            }
        }
        return list;
    }

    /** The parent meeting's attendance coins: the first ask of a user in a room gets them (state 1), later ones state 0. */
    private StandInBackend.Answer coins(JsonObject ask) {
        // Keyed by room and user together; the ask is added only after state is chosen, so the
        // first call sees an empty list and answers 1.
        List<JsonObject> given = kept(text(ask, "roomNumber") + "/" + text(ask, "userNumber"), "sendCoin");
        JsonObject coins = new JsonObject();
        coins.add("coins_count", data.get("parent_meeting_coins"));
        coins.addProperty("state", given.isEmpty() ? 1 : 0);
        given.add(ask);
        return interactive(coins);
    }

    /** The check-in info; isCheckIn 1 while the student has still to check in in the lesson. */
    private JsonObject checkInfo(JsonObject ask) {
        // A copy, so isCheckIn is never written into the data set.
        JsonObject info = data.getAsJsonObject("teamwork").getAsJsonObject("check_info").deepCopy();
        info.addProperty("isCheckIn", checkIns(ask).isEmpty() ? 1 : 0);
        return info;
    }

    private StandInBackend.Answer checkIn(JsonObject ask) {
        // Added before counting, so the first check-in answers checkInCount 1 and the second 2,
        // and checkInfo then gives isCheckIn 0.
        checkIns(ask).add(ask);
        JsonObject done = data.getAsJsonObject("teamwork").getAsJsonObject("check_in").deepCopy();
        done.addProperty("checkInCount", checkIns(ask).size());
        done.add("coins", data.getAsJsonObject("teamwork").getAsJsonObject("check_info").get("signInCoin"));
        return interactive(done);
    }

    private List<JsonObject> checkIns(JsonObject ask) {
        // Keyed by lesson and user; a missing field becomes "", so asks that lack one share a
        // single list.
        return kept(text(ask, "clazzLessonNumber") + "/" + text(ask, "userNumber"), "checkIn");
    }

    /** The grouping, the asking student marked as the current one among the attending. */
    private JsonObject grouping(JsonObject ask) {
        JsonObject grouping = data.getAsJsonObject("teamwork").getAsJsonObject("grouping").deepCopy();
        for (JsonElement s : grouping.getAsJsonArray("attendanceStudentInfoList")) {
            // Compared as text, so when the ask has no userNumber, every student without one is
            // also marked current.
            s.getAsJsonObject().addProperty("isCurrentStudent", text(s.getAsJsonObject(), "userNumber").equals(text(ask, "userNumber")));
        }
        return grouping;
    }

    /** Whether the student must sign in in the room (signStatus), and how many have signed. */
    private StandInBackend.Answer studentEnter(JsonObject ask) {
        JsonObject room = room(text(ask, "roomNumber"));
        // This 404 answer carries no data field, unlike the one refusal gives.
        if (room == null) return StandInBackend.Answer.json("{\"code\":404,\"msg\":\"no such room\"}");
        JsonObject sign = new JsonObject();
        // Each kept sign adds one to the data's signed_count, with no check for the same user: 5
        // signed and two sign posts give 7.
        sign.addProperty("count", room.get("signed_count").getAsInt() + kept(text(ask, "roomNumber"), "sign").size());
        sign.add("signStatus", room.get("sign_status"));
        return AppApi.ok(sign);
    }

    /**
     * Keeps the posted body under owner and kind, then gives the answer passed in, or
     * StandInBackend's empty ok when that is null.
     */
    private StandInBackend.Answer keep(Object owner, String kind, JsonObject posted, StandInBackend.Answer answer) {
        kept(owner, kind).add(posted);
        return answer != null ? answer : StandInBackend.ok(null);
    }

    /** The interactive (quiz) server's answer form: {"code":0,"error_info":"","data":...}. */
    private static StandInBackend.Answer interactive(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("error_info", "");
        // A null data still gives an empty object, so the data field is never missing.
        body.add("data", data == null ? new JsonObject() : data);
        return StandInBackend.Answer.json(body.toString());
    }

    private static StandInBackend.Answer refusal(String msg) {
        // msg goes into the JSON text as it is, so it must hold no quote or backslash; the callers
        // here pass fixed texts.
        return StandInBackend.Answer.json("{\"code\":404,\"msg\":\"" + msg + "\",\"data\":{}}");
    }

    private static JsonObject json(StandInBackend.Request r) {
        // An empty body counts as {}; a body that is JSON but not an object makes getAsJsonObject
        // throw.
        return JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject();
    }

    private static String text(JsonObject o, String key) {
        // An absent key and a JSON null both give "", so the keys and comparisons built from it
        // never meet null.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // --- sockets ---

    private String roomOf(WebSocket socket) {
        // A socket that has logged in to neither server gets "".
        JsonObject login = members.containsKey(socket) ? members.get(socket) : chatMembers.get(socket);
        return login == null ? "" : login.get("class_id").getAsString();
    }

    /** The users logged in to the room server in the room, but the one of the socket given, and the room data's users. */
    private JsonArray users(String roomId, WebSocket but) {
        JsonArray users = new JsonArray();
        for (Map.Entry<WebSocket, JsonObject> m : members.entrySet()) {
            // Room ids are compared as text against the login's class_id; the socket passed as
            // but, if any, is left out.
            if (m.getKey() != but && roomId.equals(m.getValue().get("class_id").getAsString())) {
                users.add(m.getValue().get("user"));
            }
        }
        JsonObject room = room(roomId);
        // The data's users are appended after the live members, whoever was left out.
        if (room != null && room.has("users")) users.addAll(room.getAsJsonArray("users"));
        return users;
    }

    /** Sends the frame to the members of the room on the server, but the one given. */
    private void toRoom(SignalServer server, String roomId, WebSocket but, JsonObject frame) {
        // Only open sockets of that server whose login is in the room; a null but includes
        // everyone, as the notice change and chat messages use.
        for (WebSocket s : server.sockets) {
            if (s != but && s.isOpen() && roomId.equals(roomOf(s))) s.send(frame.toString());
        }
        // The media server is told of each room server frame once per call, even when no member is
        // there to receive it.
        if (server == backend.room) media.told(roomId, frame.toString());
    }

    /**
     * A login with a token not given out since the reset: a client of an earlier caller logs in again, its socket
     * no longer a member; one with a token never given out is closed.
     */
    private String refuse(SignalServer server, WebSocket from, JsonObject login) {
        // Dropped from the server's sockets in both cases, so room traffic and whispers no longer
        // reach it.
        server.sockets.remove(from);
        if (!given.contains(text(login, "token"))) from.close();
        // A token from before the reset gets a login_res with code 0 but stays out of members; an
        // unknown token gets its socket closed and an empty answer.
        return given.contains(text(login, "token")) ? "{\"message_type\":\"login_res\",\"code\":0,\"message_list\":[]}" : "";
    }

    private static JsonObject frame(String type) {
        JsonObject frame = new JsonObject();
        frame.addProperty("message_type", type);
        return frame;
    }

    /** The room server: answers the *_req frames from the room's state and keeps what members send. */
    private String room(WebSocket from, JsonObject frame) {
        // A frame without message_type gets "" and falls to the default case.
        String type = frame.has("message_type") ? frame.get("message_type").getAsString() : "";
        // The sender's room from its own login: "" before login_req, which therefore sets roomId
        // and room itself.
        String roomId = roomOf(from);
        JsonObject room = room(roomId);
        // The answer's type, so "notice_req" becomes "notice_res"; a type not ending in _req keeps
        // its name.
        JsonObject answer = frame(type.replaceFirst("_req$", "_res"));
        switch (type) {
            case "login_req":
                // Only a token given since the last reset makes a member; any other goes to
                // refuse.
                if (!tokens.contains(text(frame, "token"))) return refuse(backend.room, from, frame);
                members.put(from, frame);
                roomId = frame.get("class_id").getAsString();
                room = room(roomId);
                JsonObject in = frame("user_in");
                in.add("user", frame.get("user"));
                // The others already in the room hear of the newcomer; the newcomer itself does
                // not.
                toRoom(backend.room, roomId, from, in);
                answer.addProperty("code", 0);
                answer.addProperty("session", String.valueOf(ids.incrementAndGet()));
                // A room missing from the data counts as not started.
                answer.addProperty("started", room != null && room.get("started").getAsBoolean());
                // Counts the newcomer too: with two members already in the room and one user in
                // the data, user_count is 4.
                answer.addProperty("user_count", users(roomId, null).size());
                answer.add("message_list", new JsonArray());
                return answer.toString();
            case "user_state_req":
                answer.addProperty("user_number", frame.get("user_number").getAsString());
                answer.add("user_state", new JsonObject());
                return answer.toString();
            case "user_active_req":
            case "user_more_req":
                // Everyone else in the room, then the data room's mic_rolling when it has one.
                answer.add("user_list", users(roomId, from));
                if (room != null && room.has("mic_rolling")) answer.add("mic_rolling", room.get("mic_rolling"));
                // The media server is told of the answer, and the sender gets it in its served
                // form.
                media.told(roomId, answer.toString());
                return media.served(answer.toString());
            case "notice_req":
                // Answers with the stored notice's fields; a room the data lacks gets null.
                return room == null ? null : with(answer, room.getAsJsonObject("notice")).toString();
            case "notice_change_trigger":
                // The sender's fields, without message_type, become the room's notice that
                // notice_req then gives, and everyone in the room, the sender too, gets
                // notice_change.
                if (room != null) room.add("notice", with(new JsonObject(), frame));
                toRoom(backend.room, roomId, null, with(frame("notice_change"), frame));
                return "";
            case "doc_all_req":
                if (room == null) return null;
                // The room's docs must hold at least one document; the first one is shown at page
                // 0.
                JsonArray docs = room.getAsJsonArray("docs").deepCopy();
                answer.add("doc_list", docs);
                answer.addProperty("doc_id", docs.get(0).getAsJsonObject().get("id").getAsString());
                answer.addProperty("page", 0);
                return answer.toString();
            case "doc_library_list_req":
                answer.add("doc_list", new JsonArray());
                return answer.toString();
            case "shape_all_req":
                answer.add("doc_id", frame.get("doc_id"));
                answer.add("page", frame.get("page"));
                JsonArray shapes = new JsonArray();
                // The shapes added to the same doc and page, in order; doc_id and page compare as
                // JSON values, so 1 and "1" don't match.
                for (JsonObject s : kept(roomId, "shape_add_trigger")) {
                    if (s.get("doc_id").equals(frame.get("doc_id")) && s.get("page").equals(frame.get("page"))) shapes.add(s.get("shape"));
                }
                answer.add("shapes", shapes);
                return answer.toString();
            case "shape_add_trigger":
            case "broadcast_send":
                // The frame itself is kept; the others in the room receive a copy renamed to
                // shape_add or broadcast_receive, and the sender gets nothing back.
                kept(roomId, type).add(frame);
                JsonObject passed = frame.deepCopy();
                passed.addProperty("message_type", type.equals("broadcast_send") ? "broadcast_receive" : "shape_add");
                toRoom(backend.room, roomId, from, passed);
                return "";
            case "broadcast_cache_req":
                answer.add("key", frame.get("key"));
                // The last broadcast with the key wins; with none, the request gets an empty
                // answer.
                for (JsonObject b : kept(roomId, "broadcast_send")) {
                    if (b.get("key").equals(frame.get("key"))) answer.add("value", b.get("value"));
                }
                return answer.has("value") ? answer.toString() : "";
            case "microll_apply_req":
                List<JsonObject> queue = kept(roomId, "microll_apply_req");
                // A repeat apply from the same sender moves it to the end: with A then B queued, A
                // applying again answers order 2.
                queue.removeIf(a -> a.get("from").equals(frame.get("from")));
                queue.add(frame);
                // order is the queue length after adding, so the first applicant gets 1.
                answer.addProperty("order", queue.size());
                return answer.toString();
            case "microll_cancel_req":
                kept(roomId, "microll_apply_req").removeIf(a -> a.get("from").equals(frame.get("from")));
                return "";
            case "hands_up_req":
            case "speak_apply_req":
                kept(roomId, type).add(frame);
                // Hand-ups and speak applies are only kept, and the sender gets null.
                return null;
            case "hands_up_cancel":
                // Removes every kept hand-up whose user_id equals the frame's.
                kept(roomId, "hands_up_req").removeIf(a -> a.get("user_id").equals(frame.get("user_id")));
                return null;
            case "quiz_submit":
            case "survey_answer_send":
                JsonObject answered = frame.deepCopy();
                // Stamped with the number from the sender's room login, so the sender must have
                // logged in to the room server.
                answered.add("user_number", members.get(from).getAsJsonObject("user").get("number"));
                kept(roomId, type).add(answered);
                return "";
            case "quiz_req":
                answer.add("user_number", frame.get("user_number"));
                // The last submit of that user wins; with none, only user_number is answered.
                for (JsonObject q : kept(roomId, "quiz_submit")) {
                    if (q.get("user_number").equals(frame.get("user_number"))) {
                        answer.add("quiz_id", q.get("quiz_id"));
                        answer.add("solution", q.get("solution"));
                    }
                }
                return answer.toString();
            case "survey_prev_req":
                answer.add("survey_list", room == null ? new JsonArray() : room.get("surveys"));
                JsonArray answers = new JsonArray();
                // The kept answers of everyone in the room go in, not only the asker's.
                for (JsonObject a : kept(roomId, "survey_answer_send")) answers.add(a.get("survey_list"));
                answer.add("answer_list", answers);
                return answer.toString();
            case "avatar_list_req":
                answer.add("avatar_id", frame.get("avatar_id"));
                JsonArray team = new JsonArray();
                // Members and data users alike; users without avatar_id are skipped.
                for (JsonElement u : users(roomId, null)) {
                    JsonObject user = u.getAsJsonObject();
                    if (user.has("avatar_id") && user.get("avatar_id").equals(frame.get("avatar_id"))) team.add(user.get("number"));
                }
                answer.add("user_list", team);
                return answer.toString();
            case "stage_list_req":
            case "my_gift_req":
                answer.add(type.equals("my_gift_req") ? "gift_list" : "user_list", new JsonArray());
                return answer.toString();
            case "brush_auth_info_req":
                answer.add("order", new JsonArray());
                return answer.toString();
            case "audio_mute_req":
                answer.addProperty("self", false);
                answer.addProperty("all", false);
                return answer.toString();
            case "call_service_req":
            case "doc_attach_req":
            case "doc_detach_req":
                answer.addProperty("code", 0);
                return answer.toString();
            // Any other type gets null.
            default:
                return null;
        }
    }

    /** The chat server: keeps the room's messages, gives them at login, and hands each message or whisper on. */
    private String chat(WebSocket from, JsonObject frame) {
        String type = frame.has("message_type") ? frame.get("message_type").getAsString() : "";
        String roomId = roomOf(from);
        switch (type) {
            case "login_req":
                // The same token rule as on the room server, applied to the chat server's sockets.
                if (!tokens.contains(text(frame, "token"))) return refuse(backend.chat, from, frame);
                chatMembers.put(from, frame);
                JsonObject login = frame("login_res");
                login.addProperty("code", 0);
                JsonArray list = new JsonArray();
                List<JsonObject> messages = kept(frame.get("class_id").getAsString(), "message_send");
                // Newest first: the kept list is walked from its end.
                for (int i = messages.size() - 1; i >= 0; i--) list.add(messages.get(i));
                login.add("message_list", list);
                return login.toString();
            case "message_send":
                JsonObject message = frame.deepCopy();
                message.addProperty("message_type", "message_receive");
                // Each message gets a fresh id from the shared counter before it is kept and
                // handed on.
                message.addProperty("id", String.valueOf(ids.incrementAndGet()));
                kept(roomId, type).add(message);
                // Sent to every chat member of the room, the sender included.
                toRoom(backend.chat, roomId, null, message);
                return "";
            case "message_whisper_send":
                JsonObject whisper = frame.deepCopy();
                whisper.addProperty("message_type", "message_whisper_receive");
                whisper.addProperty("wspid", String.valueOf(ids.incrementAndGet()));
                whisper.addProperty("time", System.currentTimeMillis() / 1000);
                // Kept under the owner "whisper" for all rooms together, which is where whispers()
                // reads the history.
                kept("whisper", type).add(whisper);
                for (WebSocket s : backend.chat.sockets) {
                    JsonObject login2 = chatMembers.get(s);
                    // Only open chat sockets whose login user id equals the frame's to.id receive
                    // it; the sender gets no copy.
                    if (s.isOpen() && login2 != null && login2.getAsJsonObject("user").get("id").equals(frame.getAsJsonObject("to").get("id"))) {
                        s.send(whisper.toString());
                    }
                }
                return "";
            default:
                return null;
        }
    }

    /** A member left: when it left the room server, the others of its room are told. */
    private void left(WebSocket socket) {
        // Removes the socket from both maps; only a room server member makes the rest of its room
        // get a user_out.
        chatMembers.remove(socket);
        JsonObject login = members.remove(socket);
        if (login != null) {
            JsonObject out = frame("user_out");
            out.add("user_id", login.getAsJsonObject("user").get("id"));
            toRoom(backend.room, login.get("class_id").getAsString(), socket, out);
        }
    }

    private static JsonObject with(JsonObject frame, JsonObject fields) {
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            // message_type is never copied, so the frame keeps its own type; other fields
            // overwrite those of the same name.
            if (!e.getKey().equals("message_type")) frame.add(e.getKey(), e.getValue());
        }
        return frame;
    }
}
