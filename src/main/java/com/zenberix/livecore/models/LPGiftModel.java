package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * The gift a user sends: its type and amount.
 */
public class LPGiftModel extends LPDataModel {

    @SerializedName("type")
    public int type;

    @SerializedName("amount")
    public float amount;
}
