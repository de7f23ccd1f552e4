/*
 * Holds the outcome of one answered question, filled by Gson from JSON keys that differ from
 * several property names, e.g. coinCount into mCoin.
 */
package com.baijiahulian.live.ui.teamwork.notification.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AnswerResultModel(
        @SerializedName("coinCount")
        var mCoin: String,
        @SerializedName("correctCount")
        var mCount: Int,
        @SerializedName("energyValue")
        var mEnergy: String,
        @SerializedName("examinationType")
        var examinationType: Int,
        @SerializedName("isCorrect")
        var isCorrect: Boolean,
        @SerializedName("score")
        var mScore: String,
        @SerializedName("showMsg")
        var showMsg: String,
        @SerializedName("starLevel")
        var starLevel: Int,
        @SerializedName("titleUrl")
        var titleUrl: String,
        @SerializedName("voiceDisplayType")
        var voiceDisplayType: Int
) : Serializable {

    /**
     * Written by hand in the data class format, quoting String values; a property added to the
     * constructor shows here only if it is added to this template too.
     */
    override fun toString(): String {
        return "AnswerResultModel(mCoin='$mCoin', mCount=$mCount, mEnergy='$mEnergy', examinationType=$examinationType, isCorrect=$isCorrect, mScore='$mScore', showMsg='$showMsg', starLevel=$starLevel, titleUrl='$titleUrl', voiceDisplayType=$voiceDisplayType)"
    }
}
