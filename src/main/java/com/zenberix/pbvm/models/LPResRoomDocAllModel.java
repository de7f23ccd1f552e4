package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPDocumentModel;

import java.util.List;

/**
 * A doc_all_res signal: all documents and the page shown.
 */
public class LPResRoomDocAllModel extends LPResRoomModel {
    @SerializedName("doc_list")
    public List<LPDocumentModel> docList;
    @SerializedName("doc_id")
    public String docId;
    @SerializedName("page")
    public int page;
}
