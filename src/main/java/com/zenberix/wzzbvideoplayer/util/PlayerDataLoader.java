/*
 * Fetches playback, live-stream and download metadata for the player over HTTP, and downloads
 * signal files. It uses two clients: getPlayUrlBySessionId runs a blocking call through
 * mRequestManager inside an RxJava Observable, tagged with this loader so that cancel() can stop
 * it. The other requests and downloadSignalFile go through OkCore and return Observables or a
 * Disposable. Each endpoint URL is the host at index PLAYER_ENV.getType() of a HostConfig table
 * plus a fixed path; the DCDN variants differ only in which table they use.
 */
package com.zenberix.wzzbvideoplayer.util;

import android.text.TextUtils;

import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiahulian.common.networkv2.BJResponse;
import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.FileConvert;
import com.valravia.android.zenberix_network.convert.JsonConvert;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zenberix.wzzbvideoplayer.bean.CDNInfo;
import com.zenberix.wzzbvideoplayer.bean.OldVideoInfo;
import com.zenberix.wzzbvideoplayer.bean.OnlineStreamData;
import com.zenberix.wzzbvideoplayer.bean.OnlineStreamItem;
import com.zenberix.wzzbvideoplayer.bean.PBRoomData;
import com.zenberix.wzzbvideoplayer.bean.VideoItem;
import com.zenberix.wzzbvideoplayer.constant.HostConfig;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.log.BJLog;
import com.zenberix.wzzbvideoplayer.player.PlayerType;
import com.zenberix.wzzbvideoplayer.player.error.PlayerError;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PlayerDataLoader {
    private final BJNetRequestManager mRequestManager;
    /**
     * This one error instance is reused for every null response, socket timeout and unknown host,
     * so it carries no per-call detail.
     */
    private final PlayerError mNoNetWorkException = new PlayerError(PlayerError.CODE_ERROR_NETWORK_FAILURE, "连接超时,请检查网络连接");

    //  下载的Disposable对象
    private Disposable disposableOfDownloadSignalFile;
    private final Gson gson;

    /**
     * Logging is off and certificate checking stays on for mRequestManager. The two adapters
     * registered here apply to parsing done with gson, which in this class is the
     * getPlayUrlBySessionId response.
     */
    public PlayerDataLoader() {
        BJNetworkClient bjNetworkClient = new BJNetworkClient.Builder()
                .setEnableLog(false)
                .setUnCheckCertificate(false)
                .build();
        mRequestManager = new BJNetRequestManager(bjNetworkClient);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(CDNInfo.class, new CDNEncUrlDeserializer());
        gsonBuilder.registerTypeAdapter(VideoDefinition.class, new DefinitionDeserializer());
        gson = gsonBuilder.create();
    }

    public Observable<List<OnlineStreamItem>> getPlayUrlBySessionId(String sid, String partnerId, String sign) {
        // executeSync blocks the thread that subscribes. The Observable emits the server's data
        // list once, and only when the JSON code is 0.
        return Observable.create(e -> {
            Map<String, String> params = new HashMap<>();
            params.put("sid", sid);
            params.put("partner_id", partnerId);
            params.put("sign", sign);
            String url = HostConfig.HOSTS_WEB[PlayerConstants.PLAYER_ENV.getType()] + "/openapi/video/getLiveSessionInfoV2";
            BJRequestBody body = BJRequestBody.createWithFormEncode(params);
            BJNetCall call = mRequestManager.newPostCall(url, body);
            try {
                // Tagging the call with this lets cancel() abort it through cancelCalls(this).
                BJResponse resp = call.executeSync(this);
                if(resp==null){
                    LPRxUtils.onError(e, mNoNetWorkException);
                    return;
                }
                if (resp.isSuccessful()) {
                    String str = resp.getResponseString();
                    BJLog.d("PlayerInfoLoader", "load videoInfo response str=" + str);
                    OnlineStreamData onlineStreamData = gson.fromJson(str, OnlineStreamData.class);
                    // A successful HTTP reply can still carry a non-zero business code, which
                    // becomes a PlayerError with the server's code and msg.
                    if (onlineStreamData.code == 0) {
                        e.onNext(onlineStreamData.data);
                    } else {
                        BJLog.w("PlayerInfoLoader", "load videoInfo resp code is=" + onlineStreamData.code);
                        LPRxUtils.onError(e, new PlayerError(onlineStreamData.code, onlineStreamData.msg));
                    }
                } else {
                    // HTTP failures keep the transport status code and message.
                    LPRxUtils.onError(e, new PlayerError(resp.code(), resp.message()));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                // Timeouts and unresolved hosts count as lost connectivity and get the shared
                // no-network error. Any other exception, including a JSON parsing failure from the
                // try block, is wrapped by PlayerError.getNewError.
                if (e1 instanceof SocketTimeoutException || e1 instanceof UnknownHostException) {
                    LPRxUtils.onError(e, mNoNetWorkException);
                } else {
                    LPRxUtils.onError(e, PlayerError.getNewError(e1));
                }
            }
        });
    }

    /**
     * The returned Disposable is also kept in a field for release(). A later call replaces it, so
     * release() disposes only the most recent download. The file is written to destFile through
     * FileConvert and reported to subscribe.
     */
    public Disposable downloadSignalFile(String url, File destFile, OkResSubscribe<File> subscribe) {
        disposableOfDownloadSignalFile = OkCore.<File>get(url)
                .converter(new FileConvert(destFile))
                .execute(subscribe);
        return disposableOfDownloadSignalFile;
    }

    /**
     * Builds the playback-info form for one room and returns an Observable that fails if no reply
     * arrives within 15 seconds. user_role is always sent as 0.
     */
    public Observable<PBRoomData> getPlaybackInfo(String sign, String partnerId, String room_id, String user_number, String timestamp, String expires_in, String is_encrypted, String sessionId,
                                                  String subRoomId, PlayerType playerType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", room_id);
        params.put("sign", sign);
        params.put("user_number", user_number);
        params.put("user_role", "0");
        params.put("timestamp", timestamp);
        params.put("expires_in", expires_in);
        params.put("partner_id", partnerId);
        params.put("is_encrypted", is_encrypted);
        params.put("session_id", sessionId);
        params.put("end_type", "4");//android为4

        // sub_room_id is sent only when subRoomId is non-null and sessionId is non-empty and
        // neither "1" nor "2". For example, sessionId "5" with subRoomId "9" adds it, while
        // sessionId "1" does not.
        if (!TextUtils.isEmpty(sessionId) && !sessionId.equals("1")
                && !sessionId.equals("2") && subRoomId != null) {
            params.put("sub_room_id", subRoomId);
        }

        // The DovPlayer type adds player=dov and ev=1; other player types send neither.
        if (playerType == PlayerType.DovPlayer) {
            params.put("player", "dov");
            params.put("ev", "1");
        }

        return OkCore.<PBRoomData>post(HostConfig.HOSTS_WEB[PlayerConstants.PLAYER_ENV.getType()] + "/web/playback/getPlaybackInfo")
                .param(params)
                .converter(new JsonConvert<>(PBRoomData.class))
                .executeNoSubscribe().timeout(15, TimeUnit.SECONDS);
    }

    /**
     * Uses the same form and timeout as getPlaybackInfo; only the host table differs,
     * HOSTS_WEB_DCDN instead of HOSTS_WEB.
     */
    public Observable<PBRoomData> getPlaybackInfoDCDN(String sign, String partnerId, String room_id, String user_number, String timestamp, String expires_in, String is_encrypted, String sessionId,
                                                      String subRoomId, PlayerType playerType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", room_id);
        params.put("sign", sign);
        params.put("user_number", user_number);
        params.put("user_role", "0");
        params.put("timestamp", timestamp);
        params.put("expires_in", expires_in);
        params.put("partner_id", partnerId);
        params.put("is_encrypted", is_encrypted);
        params.put("session_id", sessionId);
        params.put("end_type", "4");//android为4

        if (!TextUtils.isEmpty(sessionId) && !sessionId.equals("1")
                && !sessionId.equals("2") && subRoomId != null) {
            params.put("sub_room_id", subRoomId);
        }

        if (playerType == PlayerType.DovPlayer) {
            params.put("player", "dov");
            params.put("ev", "1");
        }

        return OkCore.<PBRoomData>post(HostConfig.HOSTS_WEB_DCDN[PlayerConstants.PLAYER_ENV.getType()] + "/web/playback/getPlaybackInfo")
                .param(params)
                .converter(new JsonConvert<>(PBRoomData.class))
                .executeNoSubscribe().timeout(15, TimeUnit.SECONDS);
    }

    /**
     * Requests play URLs for a single video id. It sends the same signing fields as
     * getPlaybackInfo plus client_type and ver, parses the reply straight into VideoItem and
     * applies a 15-second timeout.
     */
    public Observable<VideoItem> getVideoInfo(String sign, String partnerId, String vid, String user_number, String timestamp, String expires_in, String is_encrypted,
                                              String sessionId, String subRoomId, PlayerType playerType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("vid", vid);
        params.put("sign", sign);
        params.put("user_number", user_number);
        params.put("user_role", "0");
        params.put("timestamp", timestamp);
        params.put("expires_in", expires_in);
        params.put("partner_id", partnerId);
        params.put("is_encrypted", is_encrypted);
        params.put("client_type", "android");
        params.put("ver", "2");
        params.put("end_type", "4");//android为4

        if (playerType == PlayerType.DovPlayer) {
            params.put("player", "dov");
            params.put("ev", "1");
        }

        if (!TextUtils.isEmpty(sessionId) && !sessionId.equals("1")
                && !sessionId.equals("2") && subRoomId != null) {
            params.put("sub_room_id", subRoomId);
        }
        return OkCore.<VideoItem>post(HostConfig.HOSTS_WEB[PlayerConstants.PLAYER_ENV.getType()] + "/web/video/getPlayUrl")
                .param(params)
                .converter(new JsonConvert<>(VideoItem.class))
                .executeNoSubscribe().timeout(15, TimeUnit.SECONDS);
    }

    /**
     * Mirrors getVideoInfo but uses the HOSTS_WEB_DCDN host table.
     */
    public Observable<VideoItem> getVideoInfoDCDN(String sign, String partnerId, String vid, String user_number, String timestamp, String expires_in, String is_encrypted,
                                              String sessionId, String subRoomId, PlayerType playerType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("vid", vid);
        params.put("sign", sign);
        params.put("user_number", user_number);
        params.put("user_role", "0");
        params.put("timestamp", timestamp);
        params.put("expires_in", expires_in);
        params.put("partner_id", partnerId);
        params.put("is_encrypted", is_encrypted);
        params.put("client_type", "android");
        params.put("ver", "2");
        params.put("end_type", "4");//android为4

        if (playerType == PlayerType.DovPlayer) {
            params.put("player", "dov");
            params.put("ev", "1");
        }

        if (!TextUtils.isEmpty(sessionId) && !sessionId.equals("1")
                && !sessionId.equals("2") && subRoomId != null) {
            params.put("sub_room_id", subRoomId);
        }
        return OkCore.<VideoItem>post(HostConfig.HOSTS_WEB_DCDN[PlayerConstants.PLAYER_ENV.getType()] + "/web/video/getPlayUrl")
                .param(params)
                .converter(new JsonConvert<>(VideoItem.class))
                .executeNoSubscribe().timeout(15, TimeUnit.SECONDS);
    }

    /**
     * Unlike the playback requests, this one has no timeout operator. ev=1 depends on isEncrypted
     * being exactly "1" rather than on the player type.
     */
    public Observable<OldVideoInfo> getDownloadInfo(String entityNumber, String entityType, String sign, String partnerId, String isEncrypted) {
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> signParams = new HashMap<>();
        params.put("entity_number", entityNumber);
        params.put("entity_type", entityType);
        params.put("is_encrypted", isEncrypted);
        params.put("partner_id", partnerId);
        params.put("end_type", "4");
        params.put("sign", sign);
        if (!TextUtils.isEmpty(isEncrypted) && isEncrypted.equals("1")) {
            params.put("ev", "1");
        }
        return OkCore.<OldVideoInfo>post(HostConfig.HOSTS_WEB[PlayerConstants.PLAYER_ENV.getType()] + "/web/playback/getDownloadInfoV2")
                .param(params)
                .converter(new JsonConvert<>(OldVideoInfo.class))
                .executeNoSubscribe();
    }

    /**
     * 请求低流量、降级接口
     */
    public Observable<JsonObject> requestLowFlow(String roomId, String resource) {
        // Posts only room_id and resource to a host from the HOSTS_FAST_WEB table and returns the
        // raw JsonObject for the caller to interpret; no timeout is applied.
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("resource", resource);
        return OkCore.<JsonObject>post(HostConfig.HOSTS_FAST_WEB[PlayerConstants.PLAYER_ENV.getType()] + "/openapi/data/lowflow")
                .param(params)
                .converter(new JsonConvert<>(JsonObject.class))
                .executeNoSubscribe();
    }


    /**
     * Reaches only calls made through mRequestManager with this as the tag, which here is the
     * request in getPlayUrlBySessionId. OkCore requests are not cancelled by it.
     */
    public void cancel() {
        mRequestManager.cancelCalls(this);
    }
    
    /**
     * Disposes only the latest signal-file download. Pending OkCore Observables from the other
     * methods are left to their subscribers.
     */
    public void release() {
        //  释放下载Disposable对象
        LPRxUtils.dispose(disposableOfDownloadSignalFile);
    }

    /**
     * Maps a numeric definition id to the VideoDefinition whose getType() equals it, so 3 gives
     * the constant with type 3. If getAsInt throws ClassCastException or IllegalStateException,
     * the lookup runs with -1. Any id with no matching constant yields UNKNOWN.
     */
    private static class DefinitionDeserializer implements JsonDeserializer<VideoDefinition> {

        @Override
        public VideoDefinition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            int id = -1;
            try {
                id = json.getAsInt();
            } catch (ClassCastException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            VideoDefinition[] types = VideoDefinition.values();
            for (VideoDefinition pbType : types) {
                if (pbType.getType() == id) {
                    return pbType;
                }
            }
            return VideoDefinition.UNKNOWN;
        }
    }

    /**
     * Replaces any plain url with the decoded enc_url before binding, so the url property the
     * binding sees is the decoded enc_url whenever enc_url is present. Objects without enc_url are
     * bound unchanged.
     */
    private static class CDNEncUrlDeserializer implements JsonDeserializer<CDNInfo> {

        @Override
        public CDNInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject cdnInfoJson = json.getAsJsonObject();
            if (cdnInfoJson.has("enc_url")) {
                if (cdnInfoJson.has("url"))
                    cdnInfoJson.remove("url");
                cdnInfoJson.addProperty("url", Utils.decodeUrl(cdnInfoJson.get("enc_url").getAsString()));
            }
            // A fresh Gson is used because deserializing the same type through context would route
            // back into this adapter and recurse.
            return new Gson().fromJson(cdnInfoJson, typeOfT);
        }
    }
}
