/*
 * Declares the chat contract for a live room: a message pool read by id, through the pool list and
 * by count, sending of text, image, emoji and whisper messages, and Rx streams that report
 * received messages, whispers, deletions, bans, stats updates and pool changes. Every send method
 * returns void, so a caller can only learn what happened through the streams. Whisper history,
 * teacher lists and unread status instead return their own Observable and take an authorization
 * string with the room id.
 */
package com.zenberix.livecore.viewmodels;

import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.zenberix.livecore.models.LPExpressionModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMessageBannedModel;
import com.zenberix.livecore.models.LPMessageDataModel;
import com.zenberix.livecore.models.LPQuickStatsUpdateModel;
import com.zenberix.livecore.models.LPShortResult;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.LPWhisperMessageModel;
import com.zenberix.livecore.models.LPWhisperMessageModelList;
import com.zenberix.livecore.models.LPWhisperTeacherListModel;
import com.zenberix.livecore.models.imodels.IExpressionModel;
import com.zenberix.livecore.models.imodels.IMessageModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.List;

public interface ChatVM {

    List<IExpressionModel> getExpressions();

    /**
     * The setter takes concrete LPExpressionModel items, while getExpressions hands back the
     * IExpressionModel interface type.
     */
    void setExpressions(List<LPExpressionModel> expressions);

    //chatRoom 消息池
    IMessageModel getMessage(int id);

    ArrayList<IMessageModel> getMessagePool();

    int getMessageCount();

    // 过滤学生消息。
    void filterStuMsg(boolean enable);

    void setScrolling(boolean status);

    // 发送文字聊天消息
    void sendMessage(String messageContent);

    /**
     * The String overloads differ only in the target: none, a user id string, or a full
     * LPUserModel.
     */
    void sendMessage(String messageContent, String toUserId);

    void sendMessage(String messageContent, LPUserModel toUser);

    //发送聊天消息
    void sendMessage(LPMessageDataModel messageData, LPUserModel toUser);

    // 发送图片聊天消息
    void sendImageMessage(String imageId, int width, int height);

    // 图片上传
    void uploadImageWithProgress(String path, long duration, Object tag, BJProgressCallback progressCallback);

    // 发送表情消息
    void sendEmojiMessage(String expressionId, String expressionCode, String animationCode);

    // 发送图片悄悄话消息
    void sendImageWhisper(String whisperValue, LPMessageDataModel messageState, LPUserModel toUser);

    /**
     * Unlike the three-string overload, this one takes the message data model plus a gif count.
     */
    void sendEmojiMessage(LPMessageDataModel messageData, String expressionCode, int gifCount);

    void sendUnreliableBroadcastMessage(String event, String path, LPUserModel toUser, String expressionUrl);

    /**
     * A ReplaySubject is exposed rather than a plain Observable, so a late subscriber still
     * receives earlier items it replays, and a holder can also push into it.
     */
    ReplaySubject<String> getReplaysubjectAllNotify();

    Flowable<LPQuickStatsUpdateModel> getObservableOfQuickStatsUpdate();

    Observable<IMessageModel> getObservableOfReceiveSelfTextMessage();

    Observable<IMessageModel> getObservableOfReceiveMessage();

    Observable<List<IMessageModel>> getObservableOfNotifyDataChange();

    Observable<LPWhisperMessageModel> getObservableOfWhisperMessage();

    Observable<LPJsonModel> getObservableOfUnreliableBroadcastOperation();

    /**
     * Both deletion streams carry only an Integer, so subscribers match it against the message
     * pool themselves.
     */
    Observable<Integer> getObservableOfDeleteMessage();

    Observable<Integer> getObservableOfDeleteMessageTrigger();

    Observable<LPMessageBannedModel> getObservableOfMessageBanned();

    void destroy();

    /**
     * An int size with no stated range.
     */
    void setMessagePoolSize(int size);

    //悄悄话相关
    Observable<LPWhisperTeacherListModel> getWhisperTeacherList(String authorization, String roomId, String uid, int pageCapacity, String page);

    /**
     * The page is an int here, while getWhisperTeacherList takes its page as a String.
     */
    Observable<LPWhisperMessageModelList> getWhisperMessage(String authorization, String roomId, String userId, String teacherId, int page);

    //更新悄悄话状态
    Observable<LPShortResult> updateWhisperUnreadStatus(String authorization, String roomId, String userId, long curtime, String admin, String teacherId);
}
