/*
 * Holds the latest private message's data, time, content and id, read by Gson from the data, time,
 * content and wspid keys, with plain getters.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPWhisperMessageLastedModel {

    @SerializedName("data")
    public LPWhisperMessageType lastedMessageData;
    @SerializedName("time")
    public long lastedMessageTime;
    @SerializedName("content")
    public String lastedMessageContent;
    @SerializedName("wspid")
    public String lastedMessageID;

    public LPWhisperMessageType getLastedMessageData() {
        return lastedMessageData;
    }

    public long getLastedMessageTime() {
        return lastedMessageTime;
    }

    public String getLastedMessageContent() {
        return lastedMessageContent;
    }

    public String getLastedMessageID() {
        return lastedMessageID;
    }
}
