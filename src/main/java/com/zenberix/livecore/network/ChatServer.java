package com.zenberix.livecore.network;

import com.zenberix.livecore.models.LPDeleteMessageModel;
import com.zenberix.livecore.models.LPMessageDataModel;
import com.zenberix.livecore.models.LPMessageModel;
import com.zenberix.livecore.models.LPUserModel;

import rx.Observable;

public interface ChatServer {

    /**
     * 获取 Socket 实际连接的服务器地址
     */
    String getCurrentIpAddress();

    /**
     * Sends a plain text message from the given user to the room. The overload below sends a
     * structured message body with a sender name.
     */
    void sendMessage(String roomId, LPUserModel from, String message);

    /**
     * 发送聊天消息
     */
    void sendMessage(String roomId, LPMessageDataModel data, LPUserModel from, String name);

    // 收到 receiveMessage 消息
    Observable<LPMessageModel> getObservableOfReceiveMessage();

    // 删除聊天消息的可视化端触发
    Observable<LPDeleteMessageModel> getObservableOfDeleteMessageTrigger();

    // 收到 deleteMessage 消息
    Observable<LPDeleteMessageModel> getObservableOfDeleteMessage();
}
