package com.valravia.weishi.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own web API (AppConstants.getBaseUrl under the Test deploy type), a part of {@link StandInBackend}.
 * Answers from data/app.json (the user, the courses that can be downloaded, the newest app version) and
 * from what callers post: a sign-in (WeChat or phone) opens the user's session, whose cookie the later
 * calls carry; play history comes back as the course's lastLearnTime. Files (course videos, signal
 * packages, covers, the upgrade APK) are under data/files/; "url" fields of the data name them by path.
 */
public final class AppApi {

    private final StandInBackend backend;
    /** The data set as loaded at the last reset; callers may change it. */
    public JsonObject data;

    AppApi(StandInBackend backend) {
        this.backend = backend;
    }

    /** Registers this backend's paths. */
    void install() {
        reset();
        backend.route("m/sys/api/updateUserNumber", request -> ok(null));
        backend.route("callback/appauth", request -> request.param("code") == null || request.param("code").isEmpty()
                ? error(401, "微信授权失败") : signIn());
        backend.route("appMobileLogin", request -> user().get("mobile").getAsString().equals(request.param("mobile"))
                && user().get("verifyCode").getAsString().equals(request.param("verifyCode"))
                ? signIn() : error(1002, "验证码错误"));
        backend.route("m/course/getUserToken", request -> signedIn(request) ? ok(pick(user(), "key", "token")) : error(401, "未登录"));
        backend.route("m/sys/showWindow", request -> ok(pick(data.getAsJsonObject("version"), "showWindow")));
        backend.route("course/setPlayHistory", request -> {
            JsonObject history = JsonParser.parseString(request.body).getAsJsonObject();
            JsonObject course = course(history.get("courseId").getAsString());
            if (course == null) return error(404, "无此课程");
            course.add("lastLearnTime", history.get("x"));
            return ok(null);
        });
        backend.route("m/course/download", request -> {
            JsonObject course = course(request.param("courseId"));
            if (course == null) return error(404, "无此课程");
            if (!course.get("havePermission").getAsBoolean()) return error(403, "无权限下载");
            JsonObject answer = new JsonObject();
            JsonObject info = course.deepCopy();
            answer.add("downloadInfo", info.remove("downloadInfo"));
            answer.add("course", info);
            return ok(answer);
        });
        backend.route("m/course/getExpirationTime", request -> {
            JsonObject course = "2".equals(request.param("courseMode")) ? series(request.param("courseId")) : course(request.param("courseId"));
            if (course == null) return error(404, "无此课程");
            JsonObject answer = pick(course, "havePermission");
            answer.add("effectiveTime", course.get("expirationTime"));
            return ok(answer);
        });
    }

    /** Back to the data set, forgetting what callers posted. */
    void reset() {
        data = absolute(StandInBackend.data("app.json"), backend.url()).getAsJsonObject();
    }

    public JsonObject user() {
        return data.getAsJsonObject("user");
    }

    /** The session cookie a sign-in sets. */
    public String cookie() {
        return "_const_weishi_id_=" + user().get("session").getAsString();
    }

    /** A downloadable course by id, or null. */
    public JsonObject course(String id) {
        for (JsonElement course : data.getAsJsonArray("courses")) {
            if (course.getAsJsonObject().get("id").getAsString().equals(id)) return course.getAsJsonObject();
        }
        return null;
    }

    /** A series by id, or null. */
    public JsonObject series(String id) {
        for (JsonElement course : data.getAsJsonArray("courses")) {
            JsonObject series = course.getAsJsonObject().getAsJsonObject("seriesCourse");
            if (series != null && series.get("id").getAsString().equals(id)) return series;
        }
        return null;
    }

    private StandInBackend.Answer signIn() {
        JsonObject answer = pick(user(), "userId", "cookieId");
        return ok(answer).header("Set-Cookie", cookie() + "; Path=/");
    }

    private boolean signedIn(StandInBackend.Request request) {
        List<String> cookies = request.headers.get("Cookie");
        return cookies != null && String.join(";", cookies).contains(cookie());
    }

    private static JsonObject pick(JsonObject from, String... names) {
        JsonObject picked = new JsonObject();
        for (String name : names) picked.add(name, from.get(name));
        return picked;
    }

    /** The app's API answers {"code":200,"msg":"","data":...}. */
    static StandInBackend.Answer ok(JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.addProperty("msg", "");
        if (data != null) body.add("data", data);
        return StandInBackend.Answer.json(body.toString());
    }

    private static StandInBackend.Answer error(int code, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        return StandInBackend.Answer.json(body.toString());
    }

    /** The data's "url" and "coverUrl" fields name files by path; they are given out on the stand-in's host. */
    static JsonElement absolute(JsonElement element, String base) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) absolute(item, base);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                if (field.getKey().matches("url|coverUrl") && field.getValue().getAsString().startsWith("/")) {
                    field.setValue(new JsonPrimitive(base + field.getValue().getAsString().substring(1)));
                } else {
                    absolute(field.getValue(), base);
                }
            }
        }
        return element;
    }
}
