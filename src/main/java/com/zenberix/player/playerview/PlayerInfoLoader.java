/*
 * Builds form-encoded POST or plain GET requests, sends them through one BJNetRequestManager and
 * turns the JSON replies into callback results. Both load variants post to a play-URL endpoint on
 * the host picked by a deploy index. They parse the body into VideoData with a Gson that rewrites
 * CDNInfo entries and count it as success only when the body's code is 0. An HTTP failure, a
 * non-zero code or any exception while parsing becomes onFailure. The DNS and mark-point requests
 * follow the same success and failure split, but each parses with its own Gson instance.
 */
package com.zenberix.player.playerview;

import android.util.Log;

import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.zenberix.player.BJFileLog;
import com.zenberix.wzzbvideoplayer.bean.CDNInfo;
import com.zenberix.player.bean.CloudMarkPointModel;
import com.zenberix.player.bean.DNSInfo;
import com.zenberix.player.bean.VideoData;
import com.zenberix.player.bean.VideoItem;
import com.zenberix.player.utils.DispatchAsync;
import com.zenberix.player.utils.Utils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Loads play info, CDN DNS and mark points. Every call is tagged with this instance, so cancel()
 * drops them all at once. Only video-info results go through DispatchAsync to the main thread. The
 * other callbacks run on the network callback thread.
 */
public class PlayerInfoLoader {
    /**
     * The signed load posts here. GET_PLAY_OLD_URL below serves the token load.
     */
    private static final String GET_PLAY_URL = "/web/video/getPlayUrl";
    private static final String GET_PLAY_OLD_URL = "/vod/video/getPlayUrl";
    /**
     * Ends in '?' so the query pairs can be appended straight after it.
     */
    private static final String GET_MARK_POINT = "/openapi/dot/getDot?";

    // indexed by deploy: test, beta, production
    private final String[] host = new String[]{
            "https://test-api.videoplatform.example",
            "https://beta-api.videoplatform.example",
            "https://api.videoplatform.example"};

    /**
     * Built once in the constructor and never replaced, so a single cancelCalls on it reaches
     * every call this loader has started.
     */
    private BJNetRequestManager mRequestManager = null;
    /**
     * Carries the CDNInfo adapter and parses the VideoData replies of both load methods.
     */
    private Gson gson;
    private long partnerId;
    private String uuid;
    private String uaString;


    private String mRequestToken;

    public String getUaString() {
        return uaString;
    }

    /**
     * Read each time a load request is built, so a value set after construction applies from the
     * next load call on.
     */
    public void setUaString(String uaString) {
        this.uaString = uaString;
    }

    public interface  OnDnsRequestCallBack<T>{

        void success();

    }

    public interface OnCloudMarkPointCallBack<T>{
        void onSuccess(T data);
        void onFailure(HttpException ex);
    }

    public interface OnVideoInfoCallback<T> {
        void onSuccess(T data);
        void onFailure(HttpException ex);
    }

    /**
     * Network logging is turned off. Registering CDNEncUrlDeserializer means any CDNInfo that this
     * gson meets while parsing a reply is rewritten by that adapter.
     */
    public PlayerInfoLoader(long partnerId,String uuid) {
        BJNetworkClient client = new BJNetworkClient.Builder()
                .setEnableLog(false)
                .setUnCheckCertificate(false)
                .build();
        mRequestManager = new BJNetRequestManager(client);
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(CDNInfo.class, new CDNEncUrlDeserializer());
        gson = builder.create();
        this.partnerId = partnerId;
        this.uuid = uuid;

    }

    public void cancel() {
        mRequestManager.cancelCalls(this);
        mRequestToken = null;
    }

    /**
     * Token-based load. deploy indexes host, so only 0, 1 or 2 are valid; any other value throws
     * ArrayIndexOutOfBoundsException before a request is made. The sid parameter is sent only when
     * sId > 0, so an sId of 0 leaves it out.
     */
    public void load(final long vid,final long sId, final int deploy,final String tk,
                     final OnVideoInfoCallback<VideoItem> callback) {
        final long startTime = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("vid", String.valueOf(vid));
        params.put("client_type", "android");
        params.put("token", String.valueOf(tk));
        params.put("ver", "2");
        if (sId > 0) {
            params.put("sid", String.valueOf(sId));
        }
        Map<String, String> headers = new HashMap<>();
        // An unset user agent is sent as an empty header instead of leaving the header out.
        headers.put("User-Agent",getUaString() == null?"":getUaString());

        BJRequestBody infoBody = BJRequestBody.createWithFormEncode(params);
        // Posts the form body with the header. executeAsync tags the call with this loader, which
        // is what cancel relies on.
        BJNetCall _infoCall = mRequestManager.newPostCall(host[deploy] + GET_PLAY_OLD_URL, infoBody, headers);
        _infoCall.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
                Log.e("onFailure","code="+e.getCode()+", message="+e.getMessage());
                BJFileLog.e(PlayerInfoLoader.class, "PlayerInfoLoader", "load videoInfo onFailure code=" + e.getCode() + ", message=" + e.getMessage());
                onRequestFailure(callback, e);
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                Log.i("PlayerInfoLoader", GET_PLAY_OLD_URL+" cost time " + (System.currentTimeMillis() - startTime));
                BJFileLog.i(PlayerInfoLoader.class, "PlayerInfoLoader", GET_PLAY_OLD_URL+" cost time " + (System.currentTimeMillis() - startTime));
                try {
                    if (bjResponse.isSuccessful()) {
                        String respStr = bjResponse.getResponseString();
                        Log.d("PlayerInfoLoader", "load videoInfo response str=" + respStr);
                        BJFileLog.d(PlayerInfoLoader.class, "PlayerInfoLoader", "load videoInfo response str=" + respStr);
                        // Gson returns null for an empty body. data.code then throws, and the
                        // catch below reports it as a failure.
                        VideoData data = gson.fromJson(respStr, VideoData.class);

                        // Only code 0 counts as success. Any other code, together with the
                        // server's msg, becomes the HttpException; a body with code 5 reaches
                        // onFailure carrying code 5.
                        if (data.code == 0) {

                            onRequestResponse(callback, data.data);

                        } else {
                            Log.w("PlayerInfoLoader", "load videoInfo resp code is=" + data.code);
                            BJFileLog.w(PlayerInfoLoader.class, "PlayerInfoLoader", "load videoInfo resp code is=" + data.code);
                            HttpException exception = new HttpException(data.code, data.msg);
                            onRequestFailure(callback, exception);
                        }
                    } else {
                        // A failure at the HTTP level, reported with an exception built from the
                        // response itself.
                        HttpException exception = new HttpException(bjResponse);
                        onRequestFailure(callback, exception);
                    }
                }
                catch (Exception e){
                    // Reports through DispatchAsync, like the other failure paths.
                    onRequestFailure(callback, new HttpException(e));
                }
            }
        });
    }

    /**
     * Signed load. All values are sent as given, with user_role fixed to 0 and ver to 2. deploy
     * must again be 0, 1 or 2, and the reply is handled in exactly the same way as in the token
     * load.
     */
    public void load(final int deploy,long vid, String sign, String userNumber, String timestamp, String expires_in, String isEncrypted, String partnerId,
                     final OnVideoInfoCallback<VideoItem> callback) {
        final long startTime = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("vid", String.valueOf(vid));
        params.put("user_number", userNumber);
        params.put("user_role", "0");
        params.put("timestamp",timestamp);
        params.put("expires_in",expires_in);
        params.put("partner_id",partnerId);
        params.put("sign",sign);
        params.put("client_type", "android");
        params.put("is_encrypted", isEncrypted);
        params.put("ver", "2");
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent",getUaString() == null?"":getUaString());

        BJRequestBody infoBody = BJRequestBody.createWithFormEncode(params);
        BJNetCall _infoCall = mRequestManager.newPostCall(host[deploy] + GET_PLAY_URL, infoBody, headers);
        _infoCall.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
                Log.e("onFailure","code="+e.getCode()+", message="+e.getMessage());
                BJFileLog.e(PlayerInfoLoader.class, "PlayerInfoLoader", "load videoInfo onFailure code=" + e.getCode() + ", message=" + e.getMessage());
                onRequestFailure(callback, e);
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                Log.i("PlayerInfoLoader", GET_PLAY_OLD_URL+" cost time " + (System.currentTimeMillis() - startTime));
                BJFileLog.i(PlayerInfoLoader.class, "PlayerInfoLoader", GET_PLAY_OLD_URL+" cost time " + (System.currentTimeMillis() - startTime));
                try {
                    if (bjResponse.isSuccessful()) {
                        String respStr = bjResponse.getResponseString();
                        Log.d("PlayerInfoLoader", "load videoInfo response str=" + respStr);
                        BJFileLog.d(PlayerInfoLoader.class, "PlayerInfoLoader", "load videoInfo response str=" + respStr);
                        VideoData data = gson.fromJson(respStr, VideoData.class);

                        if (data.code == 0) {

                            onRequestResponse(callback, data.data);

                        } else {
                            Log.w("PlayerInfoLoader", "load videoInfo resp code is=" + data.code);
                            BJFileLog.w(PlayerInfoLoader.class, "PlayerInfoLoader", "load videoInfo resp code is=" + data.code);
                            HttpException exception = new HttpException(data.code, data.msg);
                            onRequestFailure(callback, exception);
                        }
                    } else {
                        HttpException exception = new HttpException(bjResponse);
                        onRequestFailure(callback, exception);
                    }
                }
                catch (Exception e){
                    onRequestFailure(callback, new HttpException(e));
                }
            }
        });

    }

    /**
     * Asks a public lookup service which DNS resolver the device uses and passes on only the first
     * entry. An empty list, an unreadable body or an IOException ends in onFailure.
     */
    public void updateCNDIp( final OnVideoInfoCallback<String> callback){

       BJNetCall call = mRequestManager.newGetCall("https://who.wangsu.com?form=json");
        call.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                try {
                    String response = bjResponse.getResponseString();
                    // A plain Gson, not the field that carries the CDNInfo adapter.
                    Gson gson = new GsonBuilder().create();
                    DNSInfo dnsInfo = gson.fromJson(response, DNSInfo.class);
                    // A null result from an empty body, or a missing dns field, also ends in
                    // onFailure.
                    if(dnsInfo != null && dnsInfo.dns != null && dnsInfo.dns.length > 0){
                        callback.onSuccess(dnsInfo.dns[0]);
                    } else {
                        callback.onFailure(new HttpException(bjResponse));
                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    callback.onFailure(new HttpException(e));
                }
            }
        });
    }

    /**
     * Fetches mark points for an entity by GET, with entity_number and entity_type appended to the
     * query. deploy must be 0, 1 or 2.
     */
    public void requestCloudMarkPoint(final String vid, String type, int deploy, final OnCloudMarkPointCallBack<CloudMarkPointModel> callback) {
        BJNetCall call = mRequestManager.newGetCall(host[deploy]+GET_MARK_POINT+"entity_number="+vid+"&entity_type="+type);
        call.executeAsync(this, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
              callback.onFailure(e);
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                // Checks the status of the wrapped response before reading the body.
                if(bjResponse.getResponse().isSuccessful()) {
                    try {
                        String response = bjResponse.getResponseString();
                        JsonParser jsonParser = new JsonParser();
                        JsonElement jsonElement = jsonParser.parse(response);
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        // A body that is not an object, or that lacks code or data, throws inside
                        // this try and ends in onFailure carrying the wrapped exception. Only code
                        // 0 maps data to CloudMarkPointModel.
                        if (jsonObject.get("code").getAsInt() == 0) {
                            JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
                            CloudMarkPointModel dns = new Gson().fromJson(dataObject, CloudMarkPointModel.class);
                            callback.onSuccess(dns);
                        } else {
                            callback.onFailure(new HttpException(bjResponse));
                        }
                    } catch (Exception e) {
                        HttpException exception = new HttpException(e);
                        callback.onFailure(exception);
                    }
                }else{
                    callback.onFailure(new HttpException(bjResponse));
                }
            }
        });

    }

    /**
     * Posts the failure through DispatchAsync so that onFailure runs in runInMain. Every failure
     * path of both load methods reports through here.
     */
    private static void onRequestFailure(final OnVideoInfoCallback callback, final HttpException ex) {
        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {

            @Override
            public void runInMain() {
                callback.onFailure(ex);
            }
        });
    }

    /**
     * The success counterpart. The data is handed over as parsed, and it is null if the reply had
     * no data field.
     */
    private static <T> void onRequestResponse(final OnVideoInfoCallback<T> callback, final T data) {
        DispatchAsync.dispatchAsync(new DispatchAsync.SimpleDispatchRunnable() {

            @Override
            public void runInMain() {
                callback.onSuccess(data);
            }
        });
    }

    private static String getLoggerId(){
        return UUID.randomUUID().toString()+ String.valueOf(System.currentTimeMillis()/1000);
    }

    // replaces "url" with the decoded value of "enc_url" when present
    private static class CDNEncUrlDeserializer implements JsonDeserializer<CDNInfo> {

        @Override
        public CDNInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject.has("enc_url")) {
                if(jsonObject.has("url"))
                    jsonObject.remove("url");
                jsonObject.addProperty("url", Utils.decodeUrl(jsonObject.get("enc_url").getAsString()));
            }
            // The field mapping uses a fresh Gson without this adapter. The adapter-bearing gson
            // would call deserialize again for the same type and recurse without end.
            return new Gson().fromJson(jsonObject, typeOfT);
        }
    }

}
