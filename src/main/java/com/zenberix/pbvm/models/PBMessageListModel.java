package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A message_send_list frame: the chat messages around the play position, replacing the list.
 */
public class PBMessageListModel extends LPResRoomModel {
    @SerializedName("message_list")
    public List<PBMessageModel> pbMessageModels;
}
