/*
 * Chat model for a denied message: it always reports the DenyMessage type and exposes its id,
 * content, sender, data and index through IMessageModel. Timestamp, channel, key, URL and chat
 * extension always come back null, and the image size as 0, whatever fields were read.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.chatresponse.LPResChatModel;
import com.zenberix.livecore.models.imodels.IMessageModel;
import com.zenberix.livecore.models.imodels.IUserModel;

import java.util.Date;

public class LPMessageBannedModel extends LPResChatModel implements IMessageModel  {
    public String id;
    public String content;
    public LPMessageUserModel from;
    public long time;
    public LPMessageDataModel data;

    @SerializedName("message_index")
    public int index;

    @Override
    public Date getTimestamp() {
        return null;
    }

    /**
     * Fixed, whatever the content or data.
     */
    @Override
    public LPConstants.MessageType getMessageType() {
        return LPConstants.MessageType.DenyMessage;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public int getImageWidth() {
        return 0;
    }

    @Override
    public int getImageHeight() {
        return 0;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public LPMessageDataModel getMessageDataModel() {
        return data;
    }

    @Override
    public IUserModel getFrom() {
        return from;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public LPChatExtension getChatExtension() {
        return null;
    }
}
