package com.zenberix.playback.controller.model;

import com.google.gson.annotations.SerializedName;

/**
 * 发红包list轮询状态数据Model
 */
public class RedEnvelopeStatusModel {

    /**
     * 当前仍在领取红包的红包id列表
     */
    @SerializedName("redEnvelopeIdList")
    public long[] redEvelopeIdList;

}
