/*
 * Chat message model read by Gson, with content, optional structured data, sender, index, channel
 * and timestamps. getMessageType, getKey and getUrl only return set values after parse has run
 * with a parser, because parse is what sets type, key and url. getTimestamp reads newTime, from
 * the timestamp key. The deprecated timestamp field, from the time key, is otherwise set only by
 * the four-argument constructor.
 */
package com.zenberix.livecore.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.imodels.IMessageModel;
import com.zenberix.livecore.utils.LPChatMessageParser;

import java.util.Date;

public class LPMessageModel extends LPDataModel implements IMessageModel {

    @SerializedName("id")
    public String id;
    
    @SerializedName("content")
    public String content;

    @SerializedName("data")
    public LPMessageDataModel data;

    @SerializedName("message_index")
    public int index;

    @SerializedName("extension")
    public LPChatExtension extension;

    public boolean isEcho;

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String fromUserId;
    
    @SerializedName("from")
    public LPMessageUserModel from;

    @SerializedName("time")
    @Deprecated
    public Date timestamp;

    @SerializedName("timestamp")
    public Date newTime;

    public String channel;

    public LPMessageModel() {
    }

    public LPMessageModel(String id) {
        this.id = id;
    }

    /**
     * Stores the date in the deprecated timestamp field, not in newTime, so getTimestamp stays
     * null until setTimestamp is called.
     */
    public LPMessageModel(String id, String content, String userId, Date date) {
        this.id = id;
        this.content = content;
        this.fromUserId = userId;
        this.timestamp = date;
    }

    @Override
    public LPMessageUserModel getFrom() {
        return from;
    }

    public void setFrom(LPMessageUserModel from) {
        this.from = from;
    }

    /**
     * Copies the user fields into a new LPMessageUserModel, so later reassignments on model don't
     * reach this message; teamId is not copied.
     */
    public void setFrom(LPUserModel model) {
        LPMessageUserModel context = new LPMessageUserModel();
        context.actualName = model.actualName;
        context.avatar = model.avatar;
        context.endType = model.endType;
        context.name = model.name;
        context.number = model.number;
        context.status = model.status;
        context.type = model.type;
        context.userId = model.userId;
        this.from = context;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public LPChatExtension getChatExtension() {
        return extension;
    }

    public LPConstants.MessageType type;
    // 消息用于富文本解析后的图片Url
    public String url;
    // 消息用于富文本解析后的表情Key
    public String key;

    @SerializedName("message_type")
    public String messageType;

    /**
     * Starts at 1 for every new message.
     */
    public double alpha = 1;

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public LPMessageDataModel getMessageDataModel() {
        return data;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Date getTimestamp() {
        return newTime;
    }

    public void setTimestamp(Date time) {
        this.newTime = time;
    }

    @Override
    public LPConstants.MessageType getMessageType() {
        return type;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * The image size comes from data, or 0 when the message has no data.
     */
    @Override
    public int getImageWidth() {
        return data != null ? data.width : 0;
    }

    @Override
    public int getImageHeight() {
        return data != null ? data.height : 0;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * Wraps the structured key in square brackets before parsing, or the content when data is
     * absent or its key is empty; e.g. data.key "smile" parses "[smile]". The second argument
     * tells the parser whether data was absent.
     */
    public void parse(LPChatMessageParser chatMessageParser) {
        //当message没有data字段时，需要使用content做解析
        chatMessageParser.parseMessage("[" + ((data == null || TextUtils.isEmpty(data.key)) ? content : data.key) + "]", data == null);
        // Maps the parser's type. Both emoji kinds also take key and url, an image takes only url,
        // and any unknown type falls back to Text.
        switch (chatMessageParser.getType()) {
            case LPChatMessageParser.TYPE_TEXT:
                type = LPConstants.MessageType.Text;
                break;
            case LPChatMessageParser.TYPE_EMOJI:
                type = LPConstants.MessageType.Emoji;
                key = chatMessageParser.getKey();
                url = chatMessageParser.getUrl();
                break;
            case LPChatMessageParser.TYPE_EMOJI_WITH_NAME:
                type = LPConstants.MessageType.EmojiWithName;
                key = chatMessageParser.getKey();
                url = chatMessageParser.getUrl();
                break;
            case LPChatMessageParser.TYPE_IMAGE:
                type = LPConstants.MessageType.Image;
                url = chatMessageParser.getUrl();
                break;
            default:
                type = LPConstants.MessageType.Text;
                break;
        }

        // A data type of emoji or image overrides the parsed type and sets key from data. url
        // keeps the parser's value unless data.url is non-empty. Any other data type returns early
        // and leaves the parser's result in place.
        if (data != null) {
            if ("emoji".equals(data.type)) {
                type = LPConstants.MessageType.Emoji;
            } else if ("image".equals(data.type)) {
                type = LPConstants.MessageType.Image;
            } else {
                return;
            }
            url = TextUtils.isEmpty(data.url) ? url : data.url;
            key = data.key;
        }
    }
}
