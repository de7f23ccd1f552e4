package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * One teacher's whisper summary, read from the JSON keys "from", "unreadCount" and "message".
 */
public class LPWhisperTeacherModel extends LPDataModel {

    @SerializedName("from")
    private LPUserModel from;

    @SerializedName("unreadCount")
    public int unreadCount;

    @SerializedName("message")
    public LPWhisperMessageLastedModel lastedMessage;

    public LPWhisperTeacherModel(LPUserModel teacher) {
        this.from = teacher;
        this.unreadCount = 0;
        // Starts with no unread messages and an empty latest-message holder.
        this.lastedMessage = new LPWhisperMessageLastedModel();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public LPUserModel getFrom() {
        return from;
    }

    /**
     * 未读消息加1并更新最新一条私聊消息的内容，时间，ID，data
     *
     * @param whisperMessageParser 私聊消息包装类
     */
    public void resetUnreadAndLastedMessage(LPWhisperMessageModel whisperMessageParser) {
        // Gson can build instances without this constructor, so lastedMessage is null when
        // "message" was missing.
        if (lastedMessage == null)
            lastedMessage = new LPWhisperMessageLastedModel();
        // Each call adds exactly one unread and overwrites all four latest-message fields.
        int unreadCount = this.unreadCount + 1;
        this.unreadCount = unreadCount;
        this.lastedMessage.lastedMessageContent = whisperMessageParser.getContent();
        this.lastedMessage.lastedMessageID = whisperMessageParser.getMessageId();
        this.lastedMessage.lastedMessageTime = whisperMessageParser.getTimestamp();
        this.lastedMessage.lastedMessageData = whisperMessageParser.getData();
    }

    /**
     * 更新最新一条私聊消息，未读数不变
     *
     * @param whisperMessageParser 私聊消息包装类
     */
    public void resetLastedMessage(LPWhisperMessageModel whisperMessageParser) {
        // Same update as resetUnreadAndLastedMessage, but the unread count is left as it is.
        if (lastedMessage == null)
            lastedMessage = new LPWhisperMessageLastedModel();
        this.lastedMessage.lastedMessageContent = whisperMessageParser.getContent();
        this.lastedMessage.lastedMessageID = whisperMessageParser.getMessageId();
        this.lastedMessage.lastedMessageTime = whisperMessageParser.getTimestamp();
        this.lastedMessage.lastedMessageData = whisperMessageParser.getData();
    }

    /**
     * 重置该教师的未读消息数
     *
     * @param unread 未读消息的数量
     */
    public void resetUnread(int unread) {
        this.unreadCount = unread;
    }

    /**
     * 获取教师最新消息模型
     *
     * @return 最新消息模型
     */
    public LPWhisperMessageLastedModel getLastedMessage() {
        return lastedMessage;
    }
}
