package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * A doc_del signal: the document removed.
 */
public class LPResRoomDocDelModel extends LPResRoomModel {

    @SerializedName("doc_id")
    public String docId;
}
