package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;

/**
 * A presenter_change signal: the user now presenting.
 */
public class LPPresenterChangeModel extends LPResRoomModel {

    @SerializedName("presenter_id")
    public String presenterId;
}
