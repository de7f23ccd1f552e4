/*
 * Holds a coin award read from JSON. Gson fills coinAmount and displayedMessage into two fields
 * that are exposed only through getters. The boxed Integer stays null when coinAmount is absent.
 */
package com.baijiahulian.live.ui.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MicCoinAward implements Serializable{
    private static final long serialVersionUID = -6826916315094444515L;

    @SerializedName("coinAmount")
    private Integer mCoinCount;
    @SerializedName("displayedMessage")
    private String mDisplayedMessage;

    public Integer getCoinCount() {
        return mCoinCount;
    }

    public String getDisplayedMessage() {
        return mDisplayedMessage;
    }
}
