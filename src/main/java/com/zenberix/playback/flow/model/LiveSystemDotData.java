/*
 * Gson-mapped dot payload holding a lottery result and its message, plus voice-evaluation fields:
 * percent score, score type, earned and maximum star counts, and spoken type.
 */
package com.zenberix.playback.flow.model;

import com.google.gson.annotations.SerializedName;

/**
 * 系统打点信息 model
 */
public class LiveSystemDotData {
    /**抽奖开奖结果*/
    @SerializedName("result")
    public int result = -1;
    
    public int getResult() {
        return result;
    }
    
    /**抽奖结果返回的消息*/
    @SerializedName("msg")
    public String msg;
    
    @SerializedName("percentScore") public int percentScore;
    @SerializedName("scoreType") public int scoreType;
    /** 语音评测 星星的个数*/
    @SerializedName("starCount")
    public int starCount = -1;
    
    public int getStarCount() {
        return starCount;
    }
    
    public int getMaxStarCount() {
        return maxStarCount;
    }
    
    /**
     * Like result, starCount and type, this starts at -1. Gson keeps the initializer when the key
     * is absent, so -1 marks a missing value rather than zero.
     */
    @SerializedName("maxStarCount") public int maxStarCount = -1;
    
    /**口语类型*/
    @SerializedName("type")
    public int type = -1;
    
    
    
    public String getMsg() {
        return msg;
    }
    
    
    public int getPercentScore() {
        return percentScore;
    }
    
    
    public int getScoreType() {
        return scoreType;
    }
    
}
