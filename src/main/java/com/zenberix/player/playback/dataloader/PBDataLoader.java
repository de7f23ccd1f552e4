/*
 * Wraps one HTTP request manager for the three server calls a playback room needs: the room info
 * post, the expression list get and signal file downloads. Each public call first turns the
 * caller's callback into one that posts to the main thread, so network results and failures reach
 * the caller there. The room info answer goes through an envelope parser that checks the HTTP
 * status, then the code field, and then maps data with Gson. Every failure along that path becomes
 * an LPError carrying either the server's code or the JSON parse code.
 */
package com.zenberix.player.playback.dataloader;

import android.os.Handler;
import android.os.Looper;

import com.baijiahulian.common.networkv2.BJDownloadCallback;
import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenberix.livecore.context.LPError;
import com.zenberix.player.playback.bean.ExpressionBean;
import com.zenberix.player.playback.bean.PBRoomData;
import com.zenberix.wzzbvideoplayer.constant.HostConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads what a playback room needs from the server: the room info (video and signal files) on the
 * deploy environment's web host, the room's expressions, and the signal files themselves. Answers
 * come back on the main thread through {@link PBDataLoadCallback}; the room info answer is the
 * usual {"code", "msg", "data"} envelope, and a code other than 0 is a failure with that code.
 */
public class PBDataLoader {

    public interface PBDataLoadCallback {
        void onSuccess(Object data);

        void onFailure(LPError e);
    }

    /**
     * Built once in the constructor and shared by every call. Each call passes this loader as the
     * tag to executeAsync.
     */
    private final BJNetRequestManager mRequestManager;
    private final String mSign;
    private String mUaString;

    /**
     * @param sign the room's play token (or the partner's sign), which the room info request carries
     */
    public PBDataLoader(String sign) {
        this.mSign = sign;
        mRequestManager = new BJNetRequestManager(new BJNetworkClient.Builder()
                .setEnableLog(false)
                .setUnCheckCertificate(false)
                .build());
    }

    public void setUaString(String uaString) {
        this.mUaString = uaString;
    }

    /**
     * Room info of a room entered with a play token; a partner room id below 0 is not sent.
     */
    public void loadRoomInfo(String roomId, long partnerRoomId, int deployType, PBDataLoadCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        // The constructor's sign is sent here under the token key.
        params.put("token", mSign);
        // Only a non-negative id is sent: -1 leaves the field out, while 0 is sent as "0".
        if (partnerRoomId >= 0) {
            params.put("partner_room_id", String.valueOf(partnerRoomId));
        }
        // Both room info variants send the same fixed end_type value.
        params.put("end_type", "4");
        postRoomInfo(deployType, params, callback);
    }

    /**
     * Room info of a room entered with the partner's signed parameters.
     */
    public void loadRoomInfo(String roomId, String sign, String userNumber, String timestamp, String expiresIn,
                             String isEncrypted, String partnerId, int deployType, PBDataLoadCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("sign", sign);
        params.put("user_number", userNumber);
        // This variant always sends user_role "0". It sends the sign argument, not the one given
        // to the constructor.
        params.put("user_role", "0");
        params.put("timestamp", timestamp);
        params.put("expires_in", expiresIn);
        params.put("is_encrypted", isEncrypted);
        params.put("partner_id", partnerId);
        params.put("end_type", "4");
        postRoomInfo(deployType, params, callback);
    }

    private void postRoomInfo(int deployType, Map<String, String> params, PBDataLoadCallback callback) {
        // deployType indexes the host table directly. A value outside the table throws
        // ArrayIndexOutOfBoundsException here, before any request is made or callback runs.
        String url = HostConfig.HOSTS_WEB[deployType] + HostConfig.GET_PLAYBACK_INFO;
        mRequestManager.newPostCall(url, BJRequestBody.createWithFormEncode(params), headers())
                .executeAsync(this, new EnvelopeCallback(onMain(callback)) {
                    @Override
                    Object parse(JsonObject data) {
                        // Gson maps the data object onto PBRoomData. If the body has no data
                        // field, parse gets null, Gson returns null, and that null is passed on as
                        // a success.
                        return new Gson().fromJson(data, PBRoomData.class);
                    }
                });
    }

    /**
     * The room's expression list; the whole answer is handed on as an {@link ExpressionBean}.
     */
    public void getEmojiInfo(int deployType, String classId, PBDataLoadCallback emojiCallback) {
        final PBDataLoadCallback callback = onMain(emojiCallback);
        // The class id is appended to the query exactly as given.
        String url = HostConfig.HOSTS_WEB[deployType] + "/web/playback/getExpression?room_id=" + classId;
        mRequestManager.newGetCall(url, headers()).executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
                callback.onFailure(new LPError(e.getCode(), e.getMessage()));
            }

            @Override
            public void onResponse(BJResponse response) {
                // An unsuccessful answer becomes an LPError built from the HttpException's code
                // and message.
                if (!response.isSuccessful()) {
                    HttpException e = new HttpException(response);
                    callback.onFailure(new LPError(e.getCode(), e.getMessage()));
                    return;
                }
                try {
                    // No envelope is unwrapped here: the whole body maps onto ExpressionBean,
                    // whose data field holds the list. Any Gson error turns into the JSON parse
                    // code.
                    callback.onSuccess(new Gson().fromJson(response.getResponseString(), ExpressionBean.class));
                } catch (Exception e) {
                    callback.onFailure(new LPError(LPError.CODE_ERROR_JSON_PARSE_FAIL, e.getMessage()));
                }
            }
        });
    }

    /**
     * Downloads a signal file into dir/wenzaizhibo/playback/ under its own name and hands on the
     * local file.
     */
    public void downloadSignalFile(String url, File dir, PBDataLoadCallback fileCallback) {
        final PBDataLoadCallback callback = onMain(fileCallback);
        // Files go to a fixed subfolder of dir, and mkdirs does nothing when that folder already
        // exists.
        File target = new File(dir, "wenzaizhibo" + File.separator + "playback");
        target.mkdirs();
        mRequestManager.newDownloadCall(url, target).executeAsync(this, new BJDownloadCallback() {
            @Override
            public void onProgress(long progress, long total) {
            }

            @Override
            public void onDownloadFinish(BJResponse response, File file) {
                // The callback gets the File from the download layer, and ChatSegmentDownloadTask
                // casts it and stores it on its segment.
                callback.onSuccess(file);
            }

            @Override
            public void onFailure(HttpException e) {
                callback.onFailure(new LPError(e.getCode(), e.getMessage()));
            }
        });
    }

    /**
     * The launch tasks that get the answers touch the room's views and view models.
     */
    private static PBDataLoadCallback onMain(final PBDataLoadCallback callback) {
        // The handler is bound to the main looper, not to the calling thread, so wrapping can
        // happen on any thread. Each answer is posted even when it is already on the main thread,
        // so it arrives on a later loop turn.
        final Handler handler = new Handler(Looper.getMainLooper());
        return new PBDataLoadCallback() {
            @Override
            public void onSuccess(final Object data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(data);
                    }
                });
            }

            @Override
            public void onFailure(final LPError e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }
        };
    }

    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        // With no User-Agent set, the map stays empty.
        if (mUaString != null) {
            headers.put("User-Agent", mUaString);
        }
        return headers;
    }

    private abstract static class EnvelopeCallback implements BJNetCallback {
        private final PBDataLoadCallback callback;

        EnvelopeCallback(PBDataLoadCallback callback) {
            this.callback = callback;
        }

        abstract Object parse(JsonObject data);

        @Override
        public void onFailure(HttpException e) {
            callback.onFailure(new LPError(e.getCode(), e.getMessage()));
        }

        @Override
        public void onResponse(BJResponse response) {
            if (!response.isSuccessful()) {
                HttpException e = new HttpException(response);
                callback.onFailure(new LPError(e.getCode(), e.getMessage()));
                return;
            }
            Object data;
            try {
                JsonObject body = JsonParser.parseString(response.getResponseString()).getAsJsonObject();
                // A missing code field throws inside the try and is reported as a JSON parse
                // failure. For example, {"code":1,"msg":"x"} becomes LPError(1, "x"), and a body
                // without msg gives an empty message.
                int code = body.get("code").getAsInt();
                if (code != 0) {
                    callback.onFailure(new LPError(code, body.has("msg") ? body.get("msg").getAsString() : ""));
                    return;
                }
                // parse runs inside the try, so a mapping error also ends with the JSON parse
                // code.
                data = parse(body.getAsJsonObject("data"));
            } catch (Exception e) {
                callback.onFailure(new LPError(LPError.CODE_ERROR_JSON_PARSE_FAIL, e.getMessage()));
                return;
            }
            // onSuccess sits outside the try, so nothing thrown after parsing is reported as a
            // parse failure, and each answer produces exactly one callback.
            callback.onSuccess(data);
        }
    }
}
