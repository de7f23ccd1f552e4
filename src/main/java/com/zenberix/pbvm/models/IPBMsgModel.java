package com.zenberix.pbvm.models;

import com.zenberix.livecore.context.LPConstants;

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

    PBMsgDataModel getMessageDataModel();
}
