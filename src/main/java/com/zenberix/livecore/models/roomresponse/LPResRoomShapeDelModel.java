package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * A shape_del signal; no shape id clears the page.
 */
public class LPResRoomShapeDelModel extends LPResRoomModel {

    @SerializedName("doc_id")
    public String docId;

    @SerializedName("page")
    public int page;

    @SerializedName("shape_id")
    public String shapeId;
}
