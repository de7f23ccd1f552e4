/*
 * Builds form-encoded, JSON, multipart and query requests against three base URLs picked by deploy
 * type. It sends them through one shared HTTP client and returns the results as RxJava Observables
 * or, for two uploads, through a progress callback. init must run before any request method,
 * because it creates the client, the request manager, the DNS resolver and the user agent that the
 * requests use. Most requests go through rxDoPostRequest or rxDoGetRequest, which add the version
 * and User-Agent headers and turn a null response or a nonzero errNo into an error signal via
 * analyticsResponse. Most public methods then cast the response data to a JSON object or array and
 * parse it into a model, subscribing on the io scheduler and usually observing on the Android main
 * thread.
 */
package com.zenberix.livecore.network;

import android.content.Context;
import android.text.TextUtils;

import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiahulian.common.networkv2.NetworkHubbleListener;
import com.baijiahulian.networkv2_rx.BJRxNetRequestManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPException;
import com.zenberix.livecore.launch.LPEnterRoom;
import com.zenberix.livecore.launch.LPEnterRoomNative;
import com.zenberix.livecore.launch.LPFeatureConfig;
import com.zenberix.livecore.launch.LPRoomInfo;
import com.zenberix.livecore.manager.LPHubbleManager;
import com.zenberix.livecore.models.LPDotInfo;
import com.zenberix.livecore.models.LPExpressionListModel;
import com.zenberix.livecore.models.LPExpressionModel;
import com.zenberix.livecore.models.LPFeedbackInfo;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.LPShortResult;
import com.zenberix.livecore.models.LPUploadDocModel;
import com.zenberix.livecore.models.LPWhisperMessageModelList;
import com.zenberix.livecore.models.LPWhisperTeacherListModel;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.livecore.utils.UAUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LPWebServer {

    /**
     * Created once in init and handed to the client builder; getDns exposes this same instance.
     */
    private ZenberixDNS dns;
    /**
     * Every base URL is reassigned on each init call, so a later init with another deploy type
     * sends new requests to other hosts while still reusing the first client.
     */
    private String endPoint;
    private String quickEndPoint;
    /**
     * Base used by the DNS variants of the enter-room and master-info calls, and each of those
     * calls adds a 5-second timeout.
     */
    private String quickDNSEndPoint;
    /**
     * Sent as the version header by rxDoPostRequest, rxDoGetRequest and the token-only progress
     * upload.
     */
    private String version;
    /**
     * Stays null until the first init, so calling a request method before init fails with a
     * NullPointerException.
     */
    private BJRxNetRequestManager mRxNetRequestManager;
    /**
     * Read from UAUtil only on the first init and sent as the User-Agent header.
     */
    private String userAgent;
    /**
     * Also serves as the already-initialised flag: init returns early when this is non-null, so
     * the client, resolver and listener are built once per instance.
     */
    private BJNetworkClient client;
    /**
     * Replaced on every init, but the listener inside the client keeps the manager that was passed
     * to the first init.
     */
    private LPHubbleManager hubbleManager;
    /**
     * Given to the ZenberixDNS instance at the moment init creates it.
     */
    private ZenberixDNS.OnHttpDnsCallback onHttpDnsCallback;

    /**
     * Only has an effect if called before the first init; after that, init returns before touching
     * dns, so the new callback is stored but never reaches the existing resolver.
     */
    public void setOnHttpDnsCallback(ZenberixDNS.OnHttpDnsCallback onHttpDnsCallback) {
        this.onHttpDnsCallback = onHttpDnsCallback;
    }

    public LPWebServer() {
    }

    /**
     * Returns this so calls can be chained. The endpoints, version and hubbleManager are set on
     * every call, and everything below the client check runs only the first time. Example:
     * init(ctx, A, ...) followed by init(ctx, B, ...) moves endPoint to HOSTS_WEB[B.getType()] but
     * keeps the first client, its 30-second timeouts and its first hubble listener.
     */
    public LPWebServer init(Context context, LPConstants.LPDeployType deployType, String version, LPHubbleManager hubbleManager) {
        // getType() indexes all three host tables, so it must lie within their bounds or an
        // ArrayIndexOutOfBoundsException is thrown.
        this.endPoint = LPConstants.HOSTS_WEB[deployType.getType()];
        this.quickEndPoint = LPConstants.QUICK_HOST_WEB[deployType.getType()];
        this.quickDNSEndPoint = LPConstants.QUICK_DNS_HOST_WEB[deployType.getType()];
        this.version = version;
        this.hubbleManager = hubbleManager;

        if (client != null) {
            return this;
        }

        userAgent = UAUtil.getUserAgent(context);

        // The resolver is initialised and given its callback before it is passed to setDns, so the
        // client receives a configured resolver.
        dns = new ZenberixDNS();
        dns.init(context);
        dns.setOnHttpDnsCallback(onHttpDnsCallback);
        // Connect, read and write timeouts are 30 seconds each, HTTP/2 and logging are disabled,
        // setUnCheckCertificate is false, and network errors are routed to HubbleErrorCallBack.
        client = new BJNetworkClient.Builder()
                .setCacheDir(context.getCacheDir())
                .setEnableHttp2x(false)
                .setEnableHubble(new HubbleErrorCallBack(hubbleManager))
                .setEnableLog(false)
                .setDns(dns)
                .setEnableNetMonitor(true)
                .setConnectTimeoutAtSeconds(30)
                .setReadTimeoutAtSeconds(30)
                .setWriteTimeoutAtSeconds(30)
                .setUnCheckCertificate(false)
                .build();
        // Built with LPShortResult's type adapter; every call in this class asks the manager for
        // LPShortResult responses.
        mRxNetRequestManager = new BJRxNetRequestManager(client, new LPJsonUtils.LPShortResultTypeAdapter());
        return this;
    }

    /**
     * Forwards the client's error events to the hubble manager. Only the field map is passed on;
     * the event type and message are dropped, and events are ignored when the manager is null.
     */
    static class HubbleErrorCallBack implements NetworkHubbleListener {

        private final LPHubbleManager hubbleManager;

        public HubbleErrorCallBack(LPHubbleManager hubbleManager) {
            this.hubbleManager = hubbleManager;
        }


        @Override
        public void onEvent(String eventType, String message, HashMap<String, String> hashMap) {
            if (hubbleManager != null) {
                hubbleManager.onWebApiErrorReport(hashMap);
            }

        }
    }

    /**
     * Returns null until init has run.
     */
    public ZenberixDNS getDns() {
        return dns;
    }

    /**
     * Posts partner id, room id and sign as a form to room/info and parses data into LPRoomInfo.
     * If data is not a JSON object, the cast throws ClassCastException inside map, and the
     * subscriber receives it as an error.
     */
    public Observable<LPRoomInfo> requestRoomInfo(long partnerId, long roomId, String sign) {
        String url = endPoint + "room/info";
        Map<String, String> map = new HashMap<>();
        map.put("partner_id", String.valueOf(partnerId));
        map.put("room_id", String.valueOf(roomId));
        map.put("sign", sign);
        return rxDoPostRequest(url, BJRequestBody.createWithFormEncode(map))
                .map(new Function<LPShortResult, LPRoomInfo>() {
                    @Override
                    public LPRoomInfo apply(LPShortResult result) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) result.data, LPRoomInfo.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Posts to room/getEnterUrl. user_role carries userType.getType() as a decimal string.
     */
    public Observable<LPEnterRoom> requestEnterRoomUrl(long roomId, String userNumber, String userName, LPConstants.LPUserType userType, String userAvatar, String sign) {
        String url = endPoint + "room/getEnterUrl";
        Map<String, String> map = new HashMap<>();
        map.put("room_id", String.valueOf(roomId));
        map.put("user_number", userNumber);
        map.put("user_name", userName);
        map.put("user_role", String.valueOf(userType.getType()));
        map.put("user_avatar", userAvatar);
        map.put("sign", sign);
        return rxDoPostRequest(url, BJRequestBody.createWithFormEncode(map))
                .map(new Function<LPShortResult, LPEnterRoom>() {
                    @Override
                    public LPEnterRoom apply(LPShortResult result) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) result.data, LPEnterRoom.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Looks the room up by code instead of room id, on the same endPoint host.
     */
    public Observable<LPEnterRoom> requestQuickEnterRoomUrl(String code, String userName) {
        String url = endPoint + "room/getQuickEnterUrl";
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("user_name", userName);
        return rxDoPostRequest(url, BJRequestBody.createWithFormEncode(map))
                .map(new Function<LPShortResult, LPEnterRoom>() {
                    @Override
                    public LPEnterRoom apply(LPShortResult result) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) result.data, LPEnterRoom.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posts to web/room/enterinfo with the same user fields as requestEnterRoomUrl, plus
     * pure_video.
     */
    public Observable<LPEnterRoomNative> requestEnterRoom(long roomId, String userNumber, String userName,
                                                          LPConstants.LPUserType userType, String userAvatar, String sign) {
        String url = endPoint + "web/room/enterinfo";
        Map<String, String> map = new HashMap<>();
        map.put("room_id", String.valueOf(roomId));
        map.put("user_number", userNumber);
        map.put("user_name", userName);
        map.put("user_role", String.valueOf(userType.getType()));
        map.put("user_avatar", userAvatar);
        map.put("sign", sign);
        map.put("pure_video", "1");

        return rxDoPostRequest(url, BJRequestBody.createWithFormEncode(map))
                .map(new Function<LPShortResult, LPEnterRoomNative>() {
                    @Override
                    public LPEnterRoomNative apply(LPShortResult result) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) result.data, LPEnterRoomNative.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends a JSON body rather than a form. startWspId is left out when null, userType is fixed at
     * 0, and limit is always sent.
     */
    public Observable<LPWhisperTeacherListModel> requestWhisperTeacherList(String number, String courseNumber, String cellSubClazzNumber, int limit, String startWspId) {
        String url = quickEndPoint + "web/chat/getUserList";
        HashMap<String, Object> map = new HashMap<>();
        map.put("number", number);
        map.put("courseNumber", courseNumber);
        map.put("cellSubClazzNumber", cellSubClazzNumber);
        if (startWspId != null) {
            map.put("startWspId", startWspId);
        }
        map.put("userType", 0);
        map.put("limit", limit);
        return rxDoPostRequest(url, BJRequestBody.createWithJson(LPJsonUtils.toString(map)))
                .map(new Function<LPShortResult, LPWhisperTeacherListModel>() {
                    @Override
                    public LPWhisperTeacherListModel apply(LPShortResult result) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) result.data, LPWhisperTeacherListModel.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike requestWhisperTeacherList, the omitted cursor here is the empty string, while a null
     * startWspId is still put into the map. A limit of 0 is also left out. Example: ("a", "b",
     * "c", "", 0) sends only fromNumber, toNumber and courseNumber.
     */
    public Observable<LPWhisperMessageModelList> requestWhisperMessageList(String fromNumber, String toNumber, String courseNumber,
                                                                           String startWspId, int limit) {
        String url = quickEndPoint + "web/chat/getRecord";
        Map<String, Object> map = new HashMap<>();
        map.put("fromNumber", fromNumber);
        map.put("toNumber", toNumber);
        map.put("courseNumber", courseNumber);
        if (!"".equals(startWspId)) {
            map.put("startWspId", startWspId);
        }
        if (limit != 0) {
            map.put("limit", limit);
        }
        return rxDoPostRequest(url, BJRequestBody.createWithJson(LPJsonUtils.toString(map)))
                .map(new Function<LPShortResult, LPWhisperMessageModelList>() {
                    @Override
                    public LPWhisperMessageModelList apply(LPShortResult result) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) result.data, LPWhisperMessageModelList.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the raw envelope without parsing data; errors still surface through
     * analyticsResponse. status is always sent as 1, and time is sent as a JSON number.
     */
    public Observable<LPShortResult> updateWhisperUnreadState(String fromUserNumber, String toUserNumber, String wspid, long time, String roomId, String courseNumber) {
        String url = quickEndPoint + "web/chat/updateRecordStatus";
        HashMap<String, Object> map = new HashMap<>();
        map.put("fromUserNumber", fromUserNumber);
        map.put("toUserNumber", toUserNumber);
        map.put("wspid", wspid);
        map.put("time", time);
        map.put("courseNumber", courseNumber);
        map.put("status", 1);
        map.put("roomId", roomId);
        return rxDoPostRequest(url, BJRequestBody.createWithJson(LPJsonUtils.toString(map)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Quick-host variant that always sends app_sdk "1", pure_video "1" and expression "0".
     * TextUtils.isEmpty treats both null and "" as empty, so avatar_id is sent only when it has
     * characters.
     */
    public Observable<LPEnterRoomNative> requestEnterRoomQuick(long roomId, String userNumber, String userName,
                                                               LPConstants.LPUserType userType, String userAvatar, String avatar_id, String sign) {
        String url = quickEndPoint + "enterinfo";
        Map<String, String> map = new HashMap<>();
        map.put("room_id", String.valueOf(roomId));
        map.put("user_number", userNumber);
        map.put("user_name", userName);
        map.put("user_role", String.valueOf(userType.getType()));
        map.put("user_avatar", userAvatar);
        map.put("app_sdk", "1");
        map.put("sign", sign);
        map.put("pure_video", "1");
        map.put("expression", "0");
        if(!TextUtils.isEmpty(avatar_id)){
            map.put("avatar_id", avatar_id);
        }
        return rxDoPostRequest(url, BJRequestBody.createWithFormEncode(map))
                .map(new Function<LPShortResult, LPEnterRoomNative>() {
                    @Override
                    public LPEnterRoomNative apply(LPShortResult result) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) result.data, LPEnterRoomNative.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same form as requestEnterRoomQuick, but on the DNS host. Because timeout comes last, a
     * response that has not arrived within 5 seconds makes the subscriber receive a
     * TimeoutException.
     */
    public Observable<LPEnterRoomNative> requestEnterRoomQuickDNS(long roomId, String userNumber, String userName,
                                                                  LPConstants.LPUserType userType, String userAvatar, String avatar_id, String sign) {
        String url = quickDNSEndPoint + "enterinfo";
        Map<String, String> map = new HashMap<>();
        map.put("room_id", String.valueOf(roomId));
        map.put("user_number", userNumber);
        map.put("user_name", userName);
        map.put("user_role", String.valueOf(userType.getType()));
        map.put("user_avatar", userAvatar);
        map.put("app_sdk", "1");
        map.put("sign", sign);
        map.put("pure_video", "1");
        map.put("expression", "0");
        if(!TextUtils.isEmpty(avatar_id)){
            map.put("avatar_id", avatar_id);
        }
        // The timeout runs after observeOn, so its TimeoutException is emitted on RxJava's
        // computation scheduler rather than the main thread.
        return rxDoPostRequest(url, BJRequestBody.createWithFormEncode(map))
                .map(result -> LPJsonUtils.parseJsonObject((JsonObject) result.data, LPEnterRoomNative.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(5, TimeUnit.SECONDS);
    }

    /**
     * Posts to enterinfoV2 on the quick host with the same fixed flags and 5-second limit, but it
     * has no avatar_id parameter.
     */
    public Observable<LPEnterRoomNative> requestEnterRoomQuickDeepLink(long roomId, String userNumber, String userName,
                                                                        LPConstants.LPUserType userType, String userAvatar, String sign) {
        String url = quickEndPoint + "enterinfoV2";
        Map<String, String> map = new HashMap<>();
        map.put("room_id", String.valueOf(roomId));
        map.put("user_number", userNumber);
        map.put("user_name", userName);
        map.put("user_role", String.valueOf(userType.getType()));
        map.put("user_avatar", userAvatar);
        map.put("app_sdk", "1");
        map.put("sign", sign);
        map.put("pure_video", "1");
        map.put("expression", "0");
        return rxDoPostRequest(url, BJRequestBody.createWithFormEncode(map))
                .map(new Function<LPShortResult, LPEnterRoomNative>() {
                    @Override
                    public LPEnterRoomNative apply(LPShortResult result) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) result.data, LPEnterRoomNative.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(5, TimeUnit.SECONDS);
    }

    /**
     * DNS-host counterpart of requestEnterRoomQuickDeepLink, with the same form and the same
     * 5-second timeout.
     */
    public Observable<LPEnterRoomNative> requestEnterRoomQuickDNSDeepLink(long roomId, String userNumber, String userName,
                                                                  LPConstants.LPUserType userType, String userAvatar, String sign) {
        String url = quickDNSEndPoint + "enterinfoV2";
        Map<String, String> map = new HashMap<>();
        map.put("room_id", String.valueOf(roomId));
        map.put("user_number", userNumber);
        map.put("user_name", userName);
        map.put("user_role", String.valueOf(userType.getType()));
        map.put("user_avatar", userAvatar);
        map.put("app_sdk", "1");
        map.put("sign", sign);
        map.put("pure_video", "1");
        map.put("expression", "0");
        return rxDoPostRequest(url, BJRequestBody.createWithFormEncode(map))
                .map(new Function<LPShortResult, LPEnterRoomNative>() {
                    @Override
                    public LPEnterRoomNative apply(LPShortResult result) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) result.data, LPEnterRoomNative.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(5, TimeUnit.SECONDS);
    }
    
    /**
     * Emits true only when data is a JSON primitive that Gson reads as true. Any other shape, or
     * an exception while reading it, gives false instead of an error. A nonzero errNo still errors
     * earlier in rxDoPostRequest.
     */
    public Observable<Boolean> requestEnterRoomSmallFlowControl(String entityNumber) {
        String url = endPoint + "openapi/room_data/getXiaoliuliangList";
        Map<String, String> map = new HashMap<>();
        map.put("entity_number", entityNumber);
        map.put("resource", "wenzaizhibo_live_quick_enter_room_id");
        return rxDoPostRequest(url, BJRequestBody.createWithFormEncode(map))
                .map(new Function<LPShortResult, Boolean>() {
                    @Override
                    public Boolean apply(LPShortResult result) throws Exception {
                        try {
                            // Gson's getAsBoolean parses the string form of non-boolean
                            // primitives. Example: true or "true" gives true, while 1 gives false
                            // because "1" does not parse as true.
                            if (result.data instanceof JsonPrimitive) {
                                return ((JsonPrimitive)result.data).getAsBoolean();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Overload of requestEnterRoomQuick keyed by an enter code on endPoint. user_avatar is sent
     * only when non-empty.
     */
    public Observable<LPEnterRoomNative> requestEnterRoomQuick(String code, String userName, String userAvatar) {
        String url = endPoint + "room/quickenter";
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("user_name", userName);
        if (!TextUtils.isEmpty(userAvatar)) {
            map.put("user_avatar", userAvatar);
        }
        return rxDoPostRequest(url, BJRequestBody.createWithFormEncode(map))
                .map(new Function<LPShortResult, LPEnterRoomNative>() {
                    @Override
                    public LPEnterRoomNative apply(LPShortResult result) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) result.data, LPEnterRoomNative.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The URL comes from LPConstants rather than the init-time hosts. The fields are posted as a
     * JSON object of strings, with roomId converted to text, and the raw envelope is returned.
     */
    public Observable<LPShortResult> setLiveDotInfo(LPDotInfo info) {
        String url = LPConstants.getSetLiveDotInfoUrl();
        Map<String, String> map = new HashMap<>();
        map.put("partnerId", info.partnerId);
        map.put("roomId", String.valueOf(info.roomId));
        map.put("userNumber", info.userNumber);
        map.put("title", info.title);
        map.put("sessionId", info.sessionId);
        map.put("titleType", info.titleType);

        return rxDoPostRequest(url, BJRequestBody.createWithJson(LPJsonUtils.toString(map)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posted as JSON to the LPConstants feedback URL. clientType is always "4" and type is always
     * "1"; the rest comes from info unchanged.
     */
    public Observable<LPShortResult> submitFeedback(LPFeedbackInfo info) {
        String url = LPConstants.getFeedbackSubmitUrl();
        Map<String, String> map = new HashMap<>();
        map.put("partnerId", info.partnerId);
        map.put("content", info.content);
        map.put("telephone", info.telephone);
        map.put("roomId", info.roomId);
        map.put("classInfo", info.clazzInfo);
        map.put("deviceVersion", info.deviceVersion);
        map.put("clientType", "4");
        map.put("type", "1");
        map.put("appVersion", info.appVersion);
        map.put("userNumber", info.userNumber);
        return rxDoPostRequest(url, BJRequestBody.createWithJson(LPJsonUtils.toString(map)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * No observeOn here, so the parsed model and any errors arrive on an io worker thread, and
     * subscribers that touch UI must switch threads themselves.
     */
    public Observable<LPLoginModel> requestMasterInfo(String roomEnterType, String roomId, String userAvatar, String userName,
                                                    String userNumber, String partnerId, LPConstants.LPUserType userType, String sign) {
        String url = quickEndPoint + "web/getMasterInfo";
        Map<String, String> map = new HashMap<>();
        map.put("room_id", roomId);
        map.put("room_enter_type", roomEnterType);
        map.put("user_avatar", userAvatar);
        map.put("user_name", userName);
        map.put("user_number", userNumber);
        map.put("partner_id", partnerId);
        map.put("user_role", String.valueOf(userType.getType()));
        map.put("sign", sign);
        return rxDoPostRequest(url, BJRequestBody.createWithFormEncode(map))
                .map(result -> LPJsonUtils.parseJsonObject((JsonObject) result.data, LPLoginModel.class))
                .subscribeOn(Schedulers.io());
    }

    //接入深链使用的是这个新接口
    public Observable<LPLoginModel> requestMasterInfoDeepLink(String roomEnterType, String roomId, String userAvatar, String userName,
                                                      String userNumber, String partnerId, LPConstants.LPUserType userType, String sign) {
        String url = quickEndPoint + "web/getMasterInfoV2";
        Map<String, String> map = new HashMap<>();
        map.put("room_id", roomId);
        map.put("room_enter_type", roomEnterType);
        map.put("user_avatar", userAvatar);
        map.put("user_name", userName);
        map.put("user_number", userNumber);
        map.put("partner_id", partnerId);
        map.put("user_role", String.valueOf(userType.getType()));
        map.put("sign", sign);
        return rxDoPostRequest(url, BJRequestBody.createWithFormEncode(map))
                .map(result -> LPJsonUtils.parseJsonObject((JsonObject) result.data, LPLoginModel.class))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Returns the raw envelope on an io worker thread without parsing data.
     */
    public Observable<LPShortResult> requestLowFlow(long roomId, String resource) {
        String url = quickEndPoint + "openapi/data/lowflow";
        Map<String, String> map = new HashMap<>();
        map.put("room_id", String.valueOf(roomId));
        map.put("resource", resource);
        return rxDoPostRequest(url, BJRequestBody.createWithFormEncode(map))
                .subscribeOn(Schedulers.io());
    }

    /**
     * DNS-host version of requestMasterInfo with a 5-second timeout. Results also stay off the
     * main thread.
     */
    public Observable<LPLoginModel> requestMasterInfoDNS(String roomEnterType, String roomId, String userAvatar, String userName,
                                                         String userNumber, String partnerId, LPConstants.LPUserType userType, String sign) {
        String url = quickDNSEndPoint + "web/getMasterInfo";
        Map<String, String> map = new HashMap<>();
        map.put("room_id", roomId);
        map.put("room_enter_type", roomEnterType);
        map.put("user_avatar", userAvatar);
        map.put("user_name", userName);
        map.put("user_number", userNumber);
        map.put("partner_id", partnerId);
        map.put("user_role", String.valueOf(userType.getType()));
        map.put("sign", sign);
        return rxDoPostRequest(url, BJRequestBody.createWithFormEncode(map))
                .map(result -> LPJsonUtils.parseJsonObject((JsonObject) result.data, LPLoginModel.class))
                .subscribeOn(Schedulers.io())
                .timeout(5, TimeUnit.SECONDS);
    }

    //接入深链使用的是这个新接口
    public Observable<LPLoginModel> requestMasterInfoDNSDeepLink(String roomEnterType, String roomId, String userAvatar, String userName,
                                                         String userNumber, String partnerId, LPConstants.LPUserType userType, String sign) {
        String url = quickDNSEndPoint + "web/getMasterInfoV2";
        Map<String, String> map = new HashMap<>();
        map.put("room_id", roomId);
        map.put("room_enter_type", roomEnterType);
        map.put("user_avatar", userAvatar);
        map.put("user_name", userName);
        map.put("user_number", userNumber);
        map.put("partner_id", partnerId);
        map.put("user_role", String.valueOf(userType.getType()));
        map.put("sign", sign);
        return rxDoPostRequest(url, BJRequestBody.createWithFormEncode(map))
                .map(result -> LPJsonUtils.parseJsonObject((JsonObject) result.data, LPLoginModel.class))
                .subscribeOn(Schedulers.io())
                .timeout(5, TimeUnit.SECONDS);
    }

    /**
     * Form-posts room_id and parses data into LPGroupMapModel on the main thread.
     */
    public Observable<LPGroupMapModel> requestGroupMap(String room_id) {
        String url = endPoint + "/web/room/getGroupIdMap";
        Map<String, String> map = new HashMap<>();
        map.put("room_id", room_id);
        return rxDoPostRequest(url, BJRequestBody.createWithFormEncode(map))
                .map(new Function<LPShortResult, LPGroupMapModel>() {
                    @Override
                    public LPGroupMapModel apply(LPShortResult result) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) result.data, LPGroupMapModel.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * The File is only wrapped here, and nothing checks that the path exists before the request
     * body is built. The image is sent as form field "Filedata" with MEDIA_TYPE_IMAGE, next to a
     * token field.
     */
    public Observable<LPUploadDocModel> requestUploadImage(String token, String imagePath) {
        File file = new File(imagePath);
        String url = endPoint + "doc/upload";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        BJRequestBody requestBody = BJRequestBody.createWithMultiForm(params, "Filedata", file, BJRequestBody.MEDIA_TYPE_IMAGE);

        return rxDoPostRequest(url, requestBody)
                .map(new Function<LPShortResult, LPUploadDocModel>() {
                    @Override
                    public LPUploadDocModel apply(LPShortResult result) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) result.data, LPUploadDocModel.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Skips the Rx pipeline: upload progress and the result go to callBack, and tag is passed
     * along with the call. The errNo check in analyticsResponse is not applied on this path.
     */
    public void requestUploadImageWithProgress(String token, String imagePath, Object tag, BJProgressCallback callBack) {
        File file = new File(imagePath);
        String url = endPoint + "web/doc/upload";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        BJRequestBody requestBody = BJRequestBody.createWithMultiForm(params, "Filedata", file, BJRequestBody.MEDIA_TYPE_IMAGE);
        Map<String, String> headers = new HashMap<>();
        headers.put("version", version);
        headers.put("User-Agent", userAgent);
        mRxNetRequestManager.newPostCall(url, requestBody, headers)
                .executeAsync(tag, callBack);
    }

    /**
     * Overload that adds room_id and posts to /appapi/doc/uploadChatFile. It uses the newPostCall
     * form without headers, so no version or User-Agent header is added here.
     */
    public void requestUploadImageWithProgress(String token, String imagePath, long room_id, Object tag, BJProgressCallback callBack) {
        File file = new File(imagePath);
        String url = endPoint + "/appapi/doc/uploadChatFile";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("room_id",String.valueOf(room_id));
        BJRequestBody requestBody = BJRequestBody.createWithMultiForm(params, "Filedata", file, BJRequestBody.MEDIA_TYPE_IMAGE);
        mRxNetRequestManager.newPostCall(url, requestBody)
                .executeAsync(tag, callBack);
    }

    /**
     * Form-posts token, room id and numeric user role, then parses data into LPFeatureConfig on
     * the main thread.
     */
    public Observable<LPFeatureConfig> requestFeatureConfig(String token, long roomId, LPConstants.LPUserType userType, String sign) {
        String url = endPoint + "room/featureConfig";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("room_id", String.valueOf(roomId));
        params.put("user_role", String.valueOf(userType.getType()));

        return rxDoPostRequest(url, BJRequestBody.createWithFormEncode(params))
                .map(new Function<LPShortResult, LPFeatureConfig>() {
                    @Override
                    public LPFeatureConfig apply(LPShortResult result) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) result.data, LPFeatureConfig.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * random_id is placed in the URL query as type, and partnerID goes through rxDoGetRequest,
     * which merges it into the request headers. Unlike most methods, results are delivered on the
     * io scheduler, not the main thread.
     */
    public Observable<LPExpressionListModel> getExpression(String partnerID, int random_id) {
        Map<String, String> params = new HashMap<>();
        params.put("partnerID", String.valueOf(partnerID));
        String url = quickEndPoint + "openapi/getExpression?type=" + String.valueOf(random_id);

        return rxDoGetRequest(params, url).map(new Function<LPShortResult, LPExpressionListModel>() {
            @Override
            public LPExpressionListModel apply(LPShortResult result) throws Exception {
                // Each array element must be a JSON object, or getAsJsonObject throws
                // IllegalStateException and the subscriber receives an error. An empty array gives
                // a model with an empty list, not a null one.
                JsonArray jsonArray = LPJsonUtils.toJsonArray(result.data);
                LPExpressionListModel model = new LPExpressionListModel();
                model.expression_list = new ArrayList<>();
                for (JsonElement jsonElement : jsonArray) {
                    LPExpressionModel innerModel = LPJsonUtils.parseJsonObject(jsonElement.getAsJsonObject(), LPExpressionModel.class);
                    model.expression_list.add(innerModel);
                }
                return model;
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

    /**
     * Shared POST path for almost every request here. The filter never returns false: it either
     * passes the item or throws, and RxJava turns the throw into onError. Example: errNo 0 passes
     * the result on; errNo 1003 ends the stream with LPException(1003, message).
     */
    private Observable<LPShortResult> rxDoPostRequest(String url, BJRequestBody requestBody) {
        Map<String, String> headers = new HashMap<>();
        headers.put("version", version);
        headers.put("User-Agent", userAgent);
        return mRxNetRequestManager.rx_newPostCall(url, requestBody, headers, LPShortResult.class)
                .filter(shortResult -> {
                    RuntimeException exception = analyticsResponse(shortResult);
                    if (exception != null) {
                        throw exception;
                    }
                    return true;
                });
    }

    /**
     * GET counterpart of rxDoPostRequest. params are merged into the same map as the fixed
     * headers, so a params key named version or User-Agent replaces that header; null or empty
     * params add nothing.
     */
    private Observable<LPShortResult> rxDoGetRequest(Map<String, String> params, String url) {
        Map<String, String> headers = new HashMap<>();
        headers.put("version", version);
        headers.put("User-Agent", userAgent);
        if (params != null && params.size() > 0) {
            headers.putAll(params);
        }

        return mRxNetRequestManager.rx_newGetCall(url, headers, LPShortResult.class)
                .filter(shortResult -> {
                    RuntimeException exception = analyticsResponse(shortResult);
                    if (exception != null) {
                        throw exception;
                    }
                    return true;
                });
    }

    /**
     * Same error check as rxDoPostRequest, but it calls the manager without a header map, so
     * version and User-Agent are not added.
     */
    private Observable<LPShortResult> rxDoPostRequestNoBody(String url, BJRequestBody requestBody) {
        return mRxNetRequestManager.rx_newPostCall(url, requestBody, LPShortResult.class)
                .filter(new Predicate<LPShortResult>() {
                    @Override
                    public boolean test(LPShortResult shortResult) throws Exception {
                        RuntimeException exception = analyticsResponse(shortResult);
                        if (exception != null) {
                            throw exception;
                        }
                        return true;
                    }
                });
    }

    /**
     * Returns the exception instead of throwing it, so the filters above decide to throw it. A
     * null result gives a NullPointerException with "response is null.", a nonzero errNo gives
     * LPException carrying that code and message, and errNo 0 gives null, meaning success.
     */
    private RuntimeException analyticsResponse(LPShortResult shortResult) {
        if (shortResult == null) {
            return new NullPointerException("response is null.");
        } else if (shortResult.errNo != 0) {
            return new LPException(shortResult.errNo, shortResult.message);
        }
        return null;
    }
}
