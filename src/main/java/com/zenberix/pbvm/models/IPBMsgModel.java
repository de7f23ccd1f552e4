/*
 * Read-only view of one replayed chat message: text and sender, channel, type and timestamp, an
 * image's URL and size, a chat extension, and the underlying LPMessageDataModel.
 */
package com.zenberix.pbvm.models;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPMessageDataModel;

/**
 * A replayed chat message.
 */
public interface IPBMsgModel {
    String getContent();

    IPBUserModel getFrom();

    String getChannel();

    LPConstants.MessageType getMessageType();

    String getUrl();

    long getTimestamp();

    PBChatExtension getChatExtension();

    int getImageWidth();

    int getImageHeight();

    LPMessageDataModel getMessageDataModel();
}
