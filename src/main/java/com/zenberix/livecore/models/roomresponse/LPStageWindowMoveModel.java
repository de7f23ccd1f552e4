package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A stage_window_move signal: the stage windows in their new places.
 */
public class LPStageWindowMoveModel extends LPResRoomModel {

    @SerializedName("window_list")
    public List<LPStageWindowModel> windowList;
}
