/*
 * A chat message as the app reads it: sender and chat extension, text content and data model, id,
 * timestamp and type, emoji key, image url and size, channel and index.
 */
package com.zenberix.livecore.models.imodels;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPMessageDataModel;

import java.util.Date;

public interface IMessageModel {
    IUserModel getFrom();

    LPChatExtension getChatExtension();

    String getContent();

    LPMessageDataModel getMessageDataModel();

    String getId();

    Date getTimestamp();

    LPConstants.MessageType getMessageType();

    String getKey();

    String getUrl();

    int getImageWidth();

    int getImageHeight();

    String getChannel();

    int getIndex();
}
