/*
 * Builds JSON control frames for a chat websocket connection and sends every one through
 * sendRequest, which also records each outgoing string in a replay buffer holding the last 100.
 * Incoming traffic is exposed as streams, each created on the first call to its getter and cached,
 * each filtering one message_type and delivering on the Android main thread. The chat and notice
 * streams are Flowables that buffer under backpressure. Connection state starts and stops a
 * 30-second heartbeat. A failure schedules a timer that disconnects, connects again and repeats
 * login with the fields saved by the last login call, so login must have run before a failure for
 * that retry to carry real credentials. Reconnect events and message error reports go out through
 * PublishSubjects that exist only after their getter has been called.
 */
package com.zenberix.livecore.network;

import android.content.Context;
import android.text.TextUtils;

import com.baijiahulian.common.networkv2_ws.BJMessageBody;
import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.callaria.network.task.CommonMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPDeleteMessageModel;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMessageBannedModel;
import com.zenberix.livecore.models.LPMessageDataModel;
import com.zenberix.livecore.models.LPMessageModel;
import com.zenberix.livecore.models.LPQuickStatsUpdateModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.LPWhisperMessageModel;
import com.zenberix.livecore.models.chatresponse.LPResChatLoginModel;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPWSResponseBackPressureOnSubscribe;
import com.zenberix.livecore.utils.LPWSResponseOnSubscribe;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class LPChatServer extends LPWSServer implements ChatServer {

    /**
     * These message_type values are written into outgoing JSON and used to pick incoming frames;
     * sendRequest also looks for the login_req string as a substring of the whole payload.
     */
    private static final String LP_CHAT_SERVER_LOGIN_REQ = "login_req";
    private static final String LP_CHAT_SERVER_LOGIN_RES = "login_res";
    private static final String LP_CHAT_SERVER_HEART_BEAT = "heart_beat";
    private static final String LP_CHAT_SERVER_MESSAGE_SEND = "message_send";
    private static final String LP_CHAT_SERVER_MESSAGE_RECEIVE = "message_receive";
    private static final String LP_CHAT_SERVER_NOTICE_MESSAGE_RECEIVE = "notice_message_receive";
    private static final String LP_CHAT_SERVER_MESSAGE_WHISPER_RECEIVE = "message_whisper_receive";
    private static final String LP_CHAT_SERVER_MESSAGE_WHISPER_SEND = "message_whisper_send";
    private static final String LP_CHAT_SERVER_UPDATE_APP_GROUP_ID = "update_app_group_id";
    private static final String LP_CHAT_SERVER_MESSAGE_DELETE = "message_delete";
    private static final String LP_CHAT_SERVER_MESSAGE_DELETE_TRIGGER = "message_delete_trigger";
    private static final String LP_CHAT_SERVER_MESSAGE_BANNED = "message_banned";
    private static final String LP_ROOM_SERVER_UNRELIABLE_BROADCAST_SEND = "unreliable_broadcast_send";
    private static final String LP_ROOM_SERVER_UNRELIABLE_BROADCAST_RECEIVE = "unreliable_broadcast_receive";
    private static final String LP_QUICK_STATS_UPDATE = "quick_stats_update";
    private Context context;

    /**
     * Holds the pending reconnect timer; onFailure schedules a new one only while this is null or
     * disposed, so failures that arrive during a wait share one attempt.
     */
    private Disposable disposableOfReconnect;
    private Observable<LPDeleteMessageModel> observableOfDeleteMessage;
    private Observable<LPDeleteMessageModel> observableOfDeleteMessageTrigger;
    /**
     * Each stream field starts null and is filled by its getter on first use, after which every
     * caller receives the same instance.
     */
    private Flowable<LPMessageModel> observableOfReceiveMessage;
    private Flowable<LPMessageModel> observableOfNoticeReceiveMessage;
    private Observable<LPWhisperMessageModel> observableOfReceiveWhisperMessage;
    private Observable<LPResChatLoginModel> observableOfLogin;
    private Observable<LPMessageBannedModel> observableOfMessageBanned;
    private Observable<LPJsonModel> observableOfUnreliableBroadcastReceive;
    private Observable<LPQuickStatsUpdateModel> observableOfQuickStatsUpdate;
    /**
     * classId, token, teamworkGroupId and loginUser are saved by login so the reconnect timer in
     * onFailure can send the same login again.
     */
    private String classId;
    private String token;
    private String teamworkGroupId;
    private LPUserModel loginUser;
    /**
     * Delay in seconds for the next reconnect timer; it doubles after each timer fires, giving
     * waits of 1, 2, 4, 8, 16, 32, 64, 128, then 128 for every later failure.
     */
    private int reconnectStartInterval = 1;
    private PublishSubject<BJWebSocketClient> subjectOfReconnect;
    /**
     * Started when the socket reports Connected and disposed on any other state.
     */
    private Disposable heartSubscription;

    /**
     * Keeps the last 100 strings passed to sendRequest, so a late subscriber first receives up to
     * those 100 buffered requests and then live ones.
     */
    private ReplaySubject<String> replaySubjectOfAllControlData;

    /**
     * Names the client after this class, installs headers built from the context and creates the
     * 100-entry replay buffer that sendRequest writes to.
     */
    public LPChatServer(Context context) {
        super(context);
        setClientName(LPChatServer.class.getSimpleName());
        setCustomerHeaders(getHeaders(context));
        replaySubjectOfAllControlData = ReplaySubject.createWithSize(100);
    }

    public LPChatServer(Context context, String ip, int port, ArrayList<LPIpAddress> ips) {
        super(context, ip, port, ips);
    }
    /**
     * Saves all four arguments before sending, since onFailure replays this call with them; the
     * user model is serialized and parsed back into a tree so legion_id can be added inside the
     * user object, and a null or empty teamworkGroupId leaves the user object as serialized.
     */
    public void login(String classId, LPUserModel userModel, String teamworkGroupId, String token) {
        this.classId = classId;
        this.loginUser = userModel;
        this.token = token;
        this.teamworkGroupId = teamworkGroupId;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_CHAT_SERVER_LOGIN_REQ);
        jsonObject.addProperty("class_id", classId);
        jsonObject.addProperty("token", token);
        JsonElement userNode = LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(userModel));

        if (!TextUtils.isEmpty(teamworkGroupId)) {
            // getAsJsonObject assumes the user model serialized to a JSON object; a null model
            // would not parse to one.
            userNode.getAsJsonObject().addProperty("legion_id", teamworkGroupId);
        }
        jsonObject.add("user", userNode);
        sendRequest(LPJsonUtils.toString(jsonObject));
    }

    /**
     * Sends a frame that has only a message_type; subscribeHeartBeat calls this once per 30-second
     * tick.
     */
    protected void requestHeart() {
        JsonObject node = new JsonObject();
        node.addProperty("message_type", LP_CHAT_SERVER_HEART_BEAT);
        sendRequest(LPJsonUtils.toString(node));
    }

    /**
     * The channel argument is written to "to", while ip, when non-empty, becomes the "channel"
     * field; each model is serialized and parsed back so it nests as a JSON object rather than as
     * an escaped string.
     */
    public void sendMessage(String message, int messageIndex, String channel, LPUserModel fromUser, LPChatExtension extension, String ip) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_CHAT_SERVER_MESSAGE_SEND);
        jsonObject.addProperty("content", message);
        jsonObject.addProperty("message_index", messageIndex);
        if(!TextUtils.isEmpty(ip)) {
            jsonObject.addProperty("channel", ip);
        }
        jsonObject.addProperty("to", channel);
        jsonObject.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(fromUser)));
        jsonObject.add("extension", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(extension)));
        sendRequest(LPJsonUtils.toString(jsonObject));
    }

    @Override
    public void sendMessage(String message, LPUserModel sender, LPUserModel receiver) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_CHAT_SERVER_MESSAGE_WHISPER_SEND);
        jsonObject.addProperty("content", message);
        jsonObject.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(receiver)));
        jsonObject.add("to", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(sender)));
        sendRequest(LPJsonUtils.toString(jsonObject));
    }

    @Override
    public void sendMessage(LPMessageDataModel data, LPUserModel fromUser, LPUserModel toUser) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_CHAT_SERVER_MESSAGE_WHISPER_SEND);
        jsonObject.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(toUser)));
        // The content is the data key in square brackets, so a key of smile is sent as "[smile]".
        jsonObject.addProperty("content","["+data.key+"]");
        jsonObject.add("to", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(fromUser)));
        jsonObject.add("data", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(data)));
        sendRequest(LPJsonUtils.toString(jsonObject));
    }

    @Override
    public void sendMessage(String message, LPMessageDataModel data, LPUserModel fromUser, LPUserModel toUser) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_CHAT_SERVER_MESSAGE_WHISPER_SEND);
        jsonObject.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(toUser)));
        jsonObject.addProperty("content", message);
        jsonObject.add("to", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(fromUser)));
        jsonObject.add("data", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(data)));
        sendRequest(LPJsonUtils.toString(jsonObject));
    }

    @Override
    public void sendMessage(String message, int messageIndex, LPUserModel fromUser, LPChatExtension extension, String channel) {
        // Uses "-1" as the "to" target, and the argument named channel fills the ip slot, so it
        // lands in the JSON "channel" field when non-empty.
        sendMessage(message, messageIndex, "-1", fromUser, extension, channel);
    }


    @Override
    public void sendMessage(String message, int messageIndex, LPMessageDataModel data, LPUserModel fromUser, LPChatExtension extension, String channel) {
        if (data == null) {
            sendMessage(message, messageIndex, fromUser, extension, channel);
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("message_type", LP_CHAT_SERVER_MESSAGE_SEND);
            jsonObject.addProperty("content", message);
            jsonObject.addProperty("message_index", messageIndex);
            if(!TextUtils.isEmpty(channel)) {
                jsonObject.addProperty("channel", channel);
            }
            jsonObject.addProperty("to", "-1");
            jsonObject.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(fromUser)));
            jsonObject.add("data", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(data)));
            jsonObject.add("extension", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(extension)));
            sendRequest(LPJsonUtils.toString(jsonObject));
        }
    }

    /**
     * The first call wraps LPWSResponseOnSubscribe for login_res and moves delivery to the main
     * thread; later calls return the cached stream.
     */
    public Observable<LPResChatLoginModel> getObservableOfLogin() {
        if (observableOfLogin == null) {
            observableOfLogin = Observable.create(new LPWSResponseOnSubscribe<>(LPChatServer.this, LPResChatLoginModel.class, LP_CHAT_SERVER_LOGIN_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfLogin;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfUnreliableBroadcastReceive() {
        if (observableOfUnreliableBroadcastReceive == null) {
            observableOfUnreliableBroadcastReceive = Observable.create(new LPWSResponseOnSubscribe<>(LPChatServer.this, LPJsonModel.class, LP_ROOM_SERVER_UNRELIABLE_BROADCAST_RECEIVE))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfUnreliableBroadcastReceive;
    }

    @Override
    public void sendUnreliableBroadcastMessage(String userNumber, String key, LPUserModel user, String value) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(user)));
        jsonObject.addProperty("class_id", userNumber);
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_UNRELIABLE_BROADCAST_SEND);
        jsonObject.addProperty("key", value);
        JsonObject jsonObject1 = LPJsonUtils.jsonParser.parse(key).getAsJsonObject();
        jsonObject.add("value", jsonObject1);
        sendRequest(jsonObject.toString());
    }


    @Override
    public Flowable<LPMessageModel> getObservableOfReceiveMessage() {
        if (this.observableOfReceiveMessage == null) {
            this.observableOfReceiveMessage = Flowable.create(new LPWSResponseBackPressureOnSubscribe<LPMessageModel>(LPChatServer.this, LPMessageModel.class, LP_CHAT_SERVER_MESSAGE_RECEIVE), BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return this.observableOfReceiveMessage;
    }

    @Override
    public Flowable<LPMessageModel> getObservableOfNoticeReceiveMessage() {
        if (this.observableOfNoticeReceiveMessage == null) {
            this.observableOfNoticeReceiveMessage = Flowable.create(new LPWSResponseBackPressureOnSubscribe<LPMessageModel>(LPChatServer.this, LPMessageModel.class, LP_CHAT_SERVER_NOTICE_MESSAGE_RECEIVE), BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return this.observableOfNoticeReceiveMessage;
    }

    @Override
    public Observable<LPWhisperMessageModel> getObservableOfReceiveWhisperMessage() {
        if (this.observableOfReceiveWhisperMessage == null) {
            this.observableOfReceiveWhisperMessage = Observable.create(new LPWSResponseOnSubscribe<LPWhisperMessageModel>(LPChatServer.this, LPWhisperMessageModel.class, LP_CHAT_SERVER_MESSAGE_WHISPER_RECEIVE))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return this.observableOfReceiveWhisperMessage;
    }

    @Override
    public Observable<LPDeleteMessageModel> getObservableOfDeleteMessage() {
        if (this.observableOfDeleteMessage == null) {
            this.observableOfDeleteMessage = Observable.create(new LPWSResponseOnSubscribe<LPDeleteMessageModel>(LPChatServer.this, LPDeleteMessageModel.class, LP_CHAT_SERVER_MESSAGE_DELETE))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return this.observableOfDeleteMessage;
    }

    @Override
    public Observable<LPDeleteMessageModel> getObservableOfDeleteMessageTrigger() {
        if (this.observableOfDeleteMessageTrigger == null) {
            this.observableOfDeleteMessageTrigger = Observable.create(new LPWSResponseOnSubscribe<LPDeleteMessageModel>(LPChatServer.this, LPDeleteMessageModel.class, LP_CHAT_SERVER_MESSAGE_DELETE_TRIGGER))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return this.observableOfDeleteMessageTrigger;
    }

    @Override
    public Observable<LPQuickStatsUpdateModel> getObservableQuickStatsUpdate() {
        if (this.observableOfQuickStatsUpdate == null) {
            this.observableOfQuickStatsUpdate = Observable.create(new LPWSResponseOnSubscribe<LPQuickStatsUpdateModel>(LPChatServer.this, LPQuickStatsUpdateModel.class, LP_QUICK_STATS_UPDATE))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return this.observableOfQuickStatsUpdate;
    }

    @Override
    public Observable<LPMessageBannedModel> getObservableOfMessageBanned() {
        if (this.observableOfMessageBanned == null) {
            this.observableOfMessageBanned = Observable.create(new LPWSResponseOnSubscribe<LPMessageBannedModel>(LPChatServer.this, LPMessageBannedModel.class, LP_CHAT_SERVER_MESSAGE_BANNED))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return this.observableOfMessageBanned;
    }

    @Override
    public ReplaySubject<String> getReplaysubjectAllNotify(){
        return this.replaySubjectOfAllControlData;
    }


    @Override
    public void onStateChanged(BJWebSocketClient webSocketClient, BJWebSocketClient.State state) {
        if (state == BJWebSocketClient.State.Connected) {
            heartSubscription = subscribeHeartBeat();
        } else {
            if (null != heartSubscription) {
                heartSubscription.dispose();
            }

        }
    }

    /**
     * Stays null until the getter is called; until then onMessageErrorReport drops reports, and
     * after release completes it a PublishSubject ignores further onNext calls.
     */
    public PublishSubject<String> subjectOfOnMessageErrorInfo;
    public PublishSubject<String> getSubjectOfOnMessageErrorInfo(){
        if (null == subjectOfOnMessageErrorInfo){
            subjectOfOnMessageErrorInfo = PublishSubject.create();
        }
        return subjectOfOnMessageErrorInfo;
    }

    @Override
    protected void onMessageErrorReport(String msg){
        if (null != subjectOfOnMessageErrorInfo){
            subjectOfOnMessageErrorInfo.onNext(msg);
        }
    }

    /**
     * Returns the interval's Disposable, which onStateChanged keeps in heartSubscription so a
     * later state change can stop it.
     */
    private Disposable subscribeHeartBeat() {
        // The first heartbeat goes out 30 seconds after connecting, then one every 30 seconds.
        // Interval emits on the computation scheduler, and each tick is moved to the main thread
        // before sendRequest runs.
        return Observable.interval(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> requestHeart());
    }

    @Override
    public CommonMessage getMessageHeader(String message) {
        return null;
    }

    @Override
    public void onReconnect(BJWebSocketClient webSocketClient) {
        super.onReconnect(webSocketClient);
        disconnect();
        if (subjectOfReconnect != null) {
            subjectOfReconnect.onNext(webSocketClient);
        }
    }

    @Override
    public void onSendMessage(BJWebSocketClient webSocketClient, String message) {

    }

    /**
     * Created on first call; onReconnect only emits once this has run.
     */
    public PublishSubject<BJWebSocketClient> getSubjectOfReconnect(){
        if (null == subjectOfReconnect){
            subjectOfReconnect = PublishSubject.create();
        }
        return subjectOfReconnect;
    }

    /**
     * When res contains login_req, queued requests with identical content are removed before the
     * new one is sent, so repeated login attempts do not pile up; two identical queued logins
     * followed by a third call leave a single copy, and non-login requests skip removal.
     */
    public void sendRequest(String res) {
        // drop an identical login request still waiting in the queue
        Iterator<BJMessageBody> iterator = wsClient.getRequestQueue().iterator();
        while (iterator.hasNext()) {
            BJMessageBody messageBody = iterator.next();
            if (messageBody.getContent().equals(res) && res.contains(LP_CHAT_SERVER_LOGIN_REQ)) {
                iterator.remove();
            }
        }
        wsClient.sendMessage(res);

        // Recorded after handing the text to the client, so the replay buffer lists requests in
        // send order.
        replaySubjectOfAllControlData.onNext(res);

    }


    /**
     * Closes the connection, cancels any pending reconnect timer and completes the error subject
     * for its subscribers.
     */
    public void release() {
        disconnect();
        LPRxUtils.dispose(disposableOfReconnect);
        if (null != subjectOfOnMessageErrorInfo){
            subjectOfOnMessageErrorInfo.onComplete();
        }
    }



    @Override
    public void onFailure(BJWebSocketClient client, Throwable throwable) {
        if (disposableOfReconnect == null || disposableOfReconnect.isDisposed()) {
            // reconnect with a doubling delay, capped at 128 seconds
            disposableOfReconnect = Observable.timer(reconnectStartInterval, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        // The current wait has already been used by the timer, so the doubling
                        // affects only the next failure.
                        reconnectStartInterval = Math.min(reconnectStartInterval * 2, 128);
                        disconnect();
                        connect();
                        // Login is sent right after connect with the fields saved by the last
                        // login call, so a new connection gets the same class, user, group and
                        // token.
                        login(classId, loginUser, teamworkGroupId, token);
                    });
        }
    }
}
