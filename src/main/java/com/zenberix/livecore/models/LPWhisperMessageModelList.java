package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of whisper messages, as web/chat/getRecord returns it.
 */
public class LPWhisperMessageModelList extends LPDataModel {

    @SerializedName("list")
    public List<LPWhisperMessageModel> lpWhisperMessageLists;

    public List<LPWhisperMessageModel> getLpWhisperMessageLists() {
        return lpWhisperMessageLists;
    }
}
