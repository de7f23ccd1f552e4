/*
 * Chat message read from playback JSON. parse turns its text or data block into a display type, an
 * emoji key and an image URL. The text goes through PBChatMsgParser first, then the structured
 * data block may override the result. parse sets type, key and url, so getMessageType, getKey and
 * getUrl reflect the content only after it has run.
 */
package com.zenberix.pbvm.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPMessageDataModel;
import com.zenberix.pbvm.utils.PBChatMsgParser;

public class PBMessageModel extends BaseDataModel implements IPBMsgModel {

    @SerializedName("timestamps")
    public long timestamp;
    @SerializedName("offset_timestamp")
    public long offsetTimestamp;
    @SerializedName("message_type")
    public String messageType;
    @SerializedName("content")
    public String content;
    @SerializedName("class_id")
    public String classId;
    @SerializedName("from")
    public PBUserModel from;
    @SerializedName("extension")
    public PBChatExtension extension;
    @SerializedName("data")
    public LPMessageDataModel data;

    public String url;
    public String key;
    public LPConstants.MessageType type;

    public String channel;

    public String fromUserId;

    public void parse(PBChatMsgParser msgParser) {
        // Reads data.key when data exists and its key is non-empty, otherwise content, and wraps
        // it in square brackets. For example, content "hi" with no data becomes "[hi]".
        String temp = "[" + (data == null || TextUtils.isEmpty(data.key)?content:data.key) + "]";
        msgParser.parseMessage(temp);
        int msgTag = msgParser.getType();
        // Parser tag 0 is text, 1 is an emoji with key and url, 2 is a named emoji with key and
        // url, and 3 is an image with url only. Any other tag falls back to text.
        switch (msgTag) {
            case 0:
                type = LPConstants.MessageType.Text;
                break;
            case 1:
                type = LPConstants.MessageType.Emoji;
                key = msgParser.getKey();
                url = msgParser.getUrl();
                break;
            case 2:
                type = LPConstants.MessageType.EmojiWithName;
                key = msgParser.getKey();
                url = msgParser.getUrl();
                break;
            case 3:
                type = LPConstants.MessageType.Image;
                url = msgParser.getUrl();
                break;
            default:
                type = LPConstants.MessageType.Text;
        }
        // A data block of type "emoji" or "image" replaces the type the parser chose.
        if(data!=null){
            if("emoji".equals(data.type)){
                type = LPConstants.MessageType.Emoji;
            }else if("image".equals(data.type)){
                type = LPConstants.MessageType.Image;
            }else{
                // Any other data type keeps the parser's result and leaves key and url untouched.
                return;
            }
            // data.url wins unless it is empty. key is always taken from data, even when null. For
            // example, an image with an empty data.url keeps the url the parser found.
            url = TextUtils.isEmpty(data.url)?url:data.url;
            key = data.key;
        }
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    @Override
    public IPBUserModel getFrom() {
        return from;
    }

    public String getFromUserId() {
        return fromUserId;
    }
    public void setFromUserId(String from) {
        this.fromUserId = from;
    }
    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public LPConstants.MessageType getMessageType() {
        return type;
    }
    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public PBChatExtension getChatExtension() {
        return extension;
    }

    @Override
    public int getImageWidth() {
        // With no data block, the width is 0, and so is the height below.
        return data!=null?data.width:0;
    }

    @Override
    public int getImageHeight() {
        return data!=null?data.height:0;
    }

    @Override
    public LPMessageDataModel getMessageDataModel() {
        return null;
    }
}
