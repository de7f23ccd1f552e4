/*
 * Private message between two users, read by Gson and exposed through IWhisperModel. It holds the
 * id from wspid, content, sender and recipient user models, time, an online flag and typed data.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.imodels.IWhisperModel;

public class LPWhisperMessageModel extends LPDataModel implements IWhisperModel {

    @SerializedName("wspid")
    public String id;

    @SerializedName("content")
    public String content;

    @SerializedName("from")
    public LPUserModel from;

    @SerializedName("to")
    public LPUserModel to;

    @SerializedName("time")
    public long timestamp;

    @SerializedName("online")
    public boolean isOnline;

    @SerializedName("data")
    public LPWhisperMessageType data;

    @Override
    public String getContent() {
        return content;
    }

    /**
     * Returns the LPUserModel read from the from key, so its getters give empty-string defaults
     * for missing text fields.
     */
    @Override
    public IUserModel getFrom() {
        return from;
    }

    @Override
    public IUserModel getTo() {
        return to;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public LPWhisperMessageType getData() {
        return data;
    }

    @Override
    public boolean getOnline() {
        return isOnline;
    }

    @Override
    public String getMessageId() {
        return id;
    }
}
