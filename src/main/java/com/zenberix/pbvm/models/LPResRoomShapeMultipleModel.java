package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A shape_all_res or shape_update signal: the shapes of a page of a document.
 */
public class LPResRoomShapeMultipleModel extends LPResRoomModel {
    @SerializedName("doc_id")
    public String docId;
    @SerializedName("page")
    public int page;
    @SerializedName("shapes")
    public List<LPShapeModel> shapeList;
}
