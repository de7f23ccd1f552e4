/*
 * Declares the chat connection's contract: methods that send chat messages, whispers and
 * unreliable key/value broadcasts, and reactive streams that deliver incoming messages, notices,
 * whispers, deletions, bans and quick-stats updates. Callers send through the void methods and
 * receive by subscribing to the returned streams. The message and notice streams are RxJava
 * Flowables, which support backpressure; the other streams are Observables.
 */
package com.zenberix.livecore.network;

import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPDeleteMessageModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMessageBannedModel;
import com.zenberix.livecore.models.LPMessageDataModel;
import com.zenberix.livecore.models.LPMessageModel;
import com.zenberix.livecore.models.LPQuickStatsUpdateModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.LPWhisperMessageModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

public interface ChatServer {

    /**
     * 获取 Socket 实际连接的服务器地址
     */
    String getCurrentIpAddress();

    /**
     * Sends a whisper (text, structured body, or both) from fromUser to toUser.
     */
    void sendMessage(String message, LPUserModel fromUser, LPUserModel toUser);

    void sendMessage(LPMessageDataModel data, LPUserModel fromUser, LPUserModel toUser);

    void sendMessage(String message, LPMessageDataModel data, LPUserModel fromUser, LPUserModel toUser);

    /**
     * 发送聊天消息
     */
    void sendMessage(String message, int messageIndex, LPUserModel fromUser, LPChatExtension extension, String channel);

    /**
     * Chat-message overload that adds a structured data body next to the text, index, sender,
     * extension and channel.
     */
    void sendMessage(String message, int messageIndex, LPMessageDataModel data, LPUserModel fromUser, LPChatExtension extension, String channel);

    Observable<LPJsonModel> getObservableOfUnreliableBroadcastReceive();

    /**
     * Key/value broadcast tagged with a user number and a sender; received broadcasts come through
     * the Observable above as LPJsonModel.
     */
    void sendUnreliableBroadcastMessage(String userNumber, String key, LPUserModel user, String value);

    // 收到 receiveMessage 消息
    Flowable<LPMessageModel> getObservableOfReceiveMessage();

    Flowable<LPMessageModel> getObservableOfNoticeReceiveMessage();

    Observable<LPWhisperMessageModel> getObservableOfReceiveWhisperMessage();

    // 删除聊天消息的可视化端触发
    Observable<LPDeleteMessageModel> getObservableOfDeleteMessageTrigger();

    // 收到 deleteMessage 消息
    Observable<LPDeleteMessageModel> getObservableOfDeleteMessage();

    Observable<LPQuickStatsUpdateModel> getObservableQuickStatsUpdate();

    Observable<LPMessageBannedModel> getObservableOfMessageBanned();

    /**
     * A ReplaySubject re-emits the items it has buffered to each new subscriber, so a late
     * subscriber still sees earlier notifications; callers get the subject itself, so they can
     * push into it as well as read from it.
     */
    ReplaySubject<String> getReplaysubjectAllNotify();
}
