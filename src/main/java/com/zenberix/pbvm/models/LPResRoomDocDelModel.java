/*
 * Names, by its id, the document that a doc_del signal removes.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

/**
 * A doc_del signal.
 */
public class LPResRoomDocDelModel extends LPResRoomModel {
    @SerializedName("doc_id")
    public String docId;
}
