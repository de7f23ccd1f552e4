package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPShapeModel;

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
