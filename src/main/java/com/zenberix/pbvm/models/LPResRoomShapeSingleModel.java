package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

/**
 * A shape_add or shape_laser signal: one shape on a page of a document.
 */
public class LPResRoomShapeSingleModel extends LPResRoomModel {
    @SerializedName("doc_id")
    public String docId;
    @SerializedName("page")
    public int page;
    @SerializedName("shape")
    public LPShapeModel shape;
}
