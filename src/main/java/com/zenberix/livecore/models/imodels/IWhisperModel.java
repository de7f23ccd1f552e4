/*
 * Read-only view of a private message: content, sender, recipient, timestamp, typed data, online
 * flag and id.
 */
package com.zenberix.livecore.models.imodels;

import com.zenberix.livecore.models.LPWhisperMessageType;

public interface IWhisperModel {
    String getContent();

    IUserModel getFrom();

    IUserModel getTo();

    long getTimestamp();

    LPWhisperMessageType getData();

    boolean getOnline();

    String getMessageId();
}
