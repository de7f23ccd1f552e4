package com.valravia.weishi.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the real-time media engine's media server (the room's xmpp server in its enter info), a part of
 * {@link LivePlatform}: the engine stand-in (stubs/native/NorsaroRoom.c) of each client joins a room here, one line
 * a message on a local port ("join ROOM UID AUTO", "request UID"), and is told who publishes in that room: the room
 * data's users with their media on, then what the room server tells the room (a user list answer with a user's
 * media on, a media publish or republish, a user leaving). Each publisher's video comes as "video UID", its audio as
 * "audio UID"; "stream UID" (the stream created, its first frame and its size) follows the video at once for a client
 * that requests streams by itself, else when the client requests that user's stream. "novideo", "nostream" and
 * "noaudio" tell that a user stopped publishing or left. The room server's user lists and media publishes name this
 * server as each publisher's publish_server.
 */
final class MediaServer {

    private final LivePlatform live;
    private final ServerSocket server;
    /** By room: each user's published video and audio. */
    private final Map<String, Map<String, boolean[]>> published = new ConcurrentHashMap<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();

    private static final class Client {
        final Socket socket;
        final PrintWriter out;
        final Set<String> streamed = ConcurrentHashMap.newKeySet();
        String room = "";
        String uid = "";
        boolean auto;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new PrintWriter(socket.getOutputStream(), true);
        }
    }

    MediaServer(LivePlatform live) throws IOException {
        this.live = live;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread serve = new Thread(() -> serve(socket), "stand-in media client");
                    serve.setDaemon(true);
                    serve.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in media server");
        accept.setDaemon(true);
        accept.start();
    }

    /** host:port, as the engine takes its server address. */
    String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** Forgets who published; clients of earlier callers are let go. */
    synchronized void reset() {
        published.clear();
        for (Client c : clients) close(c);
    }

    private void serve(Socket socket) {
        Client client;
        try {
            client = new Client(socket);
        } catch (IOException e) {
            return;
        }
        clients.add(client);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] words = line.trim().split(" ");
                if (words[0].equals("join") && words.length == 4) join(client, words[1], words[2], words[3].equals("1"));
                if (words[0].equals("request") && words.length == 2) request(client, words[1]);
            }
        } catch (IOException ignored) {
        }
        close(client);
    }

    private void close(Client client) {
        clients.remove(client);
        try {
            client.socket.close();
        } catch (IOException ignored) {
        }
    }

    private synchronized void join(Client client, String room, String uid, boolean auto) {
        client.room = room;
        client.uid = uid;
        client.auto = auto;
        for (Map.Entry<String, boolean[]> p : publishers(room).entrySet()) {
            report(client, p.getKey(), new boolean[2], p.getValue());
        }
    }

    private synchronized void request(Client client, String uid) {
        boolean[] media = publishers(client.room).get(uid);
        if (media != null && media[0] && client.streamed.add(uid)) client.out.println("stream " + uid);
    }

    /** The room's publishers, at first those of the room data. */
    private Map<String, boolean[]> publishers(String room) {
        return published.computeIfAbsent(room, r -> {
            Map<String, boolean[]> media = new ConcurrentHashMap<>();
            JsonObject data = live.room(r);
            if (data != null && data.has("users")) {
                for (JsonElement u : data.getAsJsonArray("users")) media(media, u.getAsJsonObject());
            }
            return media;
        });
    }

    private static void media(Map<String, boolean[]> media, JsonObject user) {
        if (user.has("id") && (user.has("video_on") || user.has("audio_on"))) {
            media.put(user.get("id").getAsString(), new boolean[]{on(user, "video_on"), on(user, "audio_on")});
        }
    }

    private static boolean on(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    /** What the room server told the members of the room: who publishes now. */
    synchronized void told(String room, String json) {
        JsonObject frame;
        try {
            frame = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String type = frame.has("message_type") ? frame.get("message_type").getAsString() : "";
        Map<String, boolean[]> now = new ConcurrentHashMap<>();
        if ((type.equals("user_active_res") || type.equals("user_more_res")) && frame.has("user_list")) {
            for (JsonElement u : frame.getAsJsonArray("user_list")) media(now, u.getAsJsonObject());
        } else if ((type.equals("media_publish") || type.equals("media_republish")) && frame.has("user")) {
            now.put(frame.getAsJsonObject("user").get("id").getAsString(), new boolean[]{on(frame, "video_on"), on(frame, "audio_on")});
        } else if (type.equals("user_out") && frame.has("user_id")) {
            now.put(frame.get("user_id").getAsString(), new boolean[2]);
        }
        Map<String, boolean[]> publishers = publishers(room);
        for (Map.Entry<String, boolean[]> p : now.entrySet()) {
            boolean[] was = publishers.getOrDefault(p.getKey(), new boolean[2]);
            publishers.put(p.getKey(), p.getValue());
            for (Client c : clients) {
                if (room.equals(c.room)) report(c, p.getKey(), was, p.getValue());
            }
        }
    }

    /**
     * The frame, each publisher in it (a user list's user or a media publish with media on) given this server as its
     * publish_server.
     */
    String served(String json) {
        JsonObject frame;
        try {
            frame = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return json;
        }
        String type = frame.has("message_type") ? frame.get("message_type").getAsString() : "";
        JsonObject server = new JsonObject();
        server.addProperty("ip", "127.0.0.1");
        server.addProperty("port", this.server.getLocalPort());
        if ((type.equals("user_active_res") || type.equals("user_more_res")) && frame.has("user_list")) {
            for (JsonElement u : frame.getAsJsonArray("user_list")) {
                JsonObject user = u.getAsJsonObject();
                if (on(user, "video_on") || on(user, "audio_on")) user.add("publish_server", server);
            }
        } else if ((type.equals("media_publish") || type.equals("media_republish")) && (on(frame, "video_on") || on(frame, "audio_on"))) {
            frame.add("publish_server", server);
        }
        return frame.toString();
    }

    /** Tells the client what changed of the user's media. */
    private static void report(Client client, String uid, boolean[] was, boolean[] now) {
        if (uid.equals(client.uid)) return;
        if (now[0] && !was[0]) {
            client.out.println("video " + uid);
            if (client.auto && client.streamed.add(uid)) client.out.println("stream " + uid);
        }
        if (now[1] && !was[1]) client.out.println("audio " + uid);
        if (!now[0] && was[0]) {
            if (client.streamed.remove(uid)) client.out.println("nostream " + uid);
            client.out.println("novideo " + uid);
        }
        if (!now[1] && was[1]) client.out.println("noaudio " + uid);
    }
}
