package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

/**
 * A doc_add signal.
 */
public class LPResRoomDocAddModel extends LPResRoomModel {
    @SerializedName("doc")
    public LPDocumentModel doc;
}
