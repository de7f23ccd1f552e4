/*
 * Gson fills the added document from the signal's "doc" object; the fields every signal shares
 * come from LPResRoomModel.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPDocumentModel;

/**
 * A doc_add signal.
 */
public class LPResRoomDocAddModel extends LPResRoomModel {
    @SerializedName("doc")
    public LPDocumentModel doc;
}
