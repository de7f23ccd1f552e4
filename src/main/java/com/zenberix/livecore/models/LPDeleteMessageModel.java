package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * message_delete / message_delete_trigger: the id of the chat message to remove.
 */
public class LPDeleteMessageModel extends LPDataModel {
    @SerializedName("id")
    public String id;
}
