/*
 * Gson model for a gift event between two users, exposing sender, receiver, gift type and amount
 * through IGiftModel.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPGiftModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.imodels.IGiftModel;

public class LPResRoomGiftReceiveModel extends LPResRoomModel implements IGiftModel {

    @SerializedName("from")
    public LPUserModel from;

    @SerializedName("to")
    public LPUserModel to;

    @SerializedName("gift")
    public LPGiftModel gift;

    /**
     * Each getter reads through a nested model, so from, to and gift must all be present in the
     * parsed message.
     */
    @Override
    public String getFromUserId() {
        return from.userId;
    }

    @Override
    public String getToUserId() {
        return to.userId;
    }

    @Override
    public int getType() {
        return gift.type;
    }

    @Override
    public float getMoney() {
        return gift.amount;
    }
}
