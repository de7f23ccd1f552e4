package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPShapeModel;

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
