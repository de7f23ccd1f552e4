package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of the live platform's REST answers: code 0 is success, data is the payload (a
 * JsonElement when read through LPJsonUtils.LPShortResultTypeAdapter).
 */
public class LPShortResult<T> {
    @SerializedName("code")
    public int errNo;
    @SerializedName("msg")
    public String message;
    @SerializedName("data")
    public T data;
    @SerializedName("ts")
    public long ts;
}
