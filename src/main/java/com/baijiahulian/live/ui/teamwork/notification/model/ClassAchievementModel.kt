/*
 * Holds a student's accumulated class statistics as parsed by Gson; coinCount and energyValue
 * arrive as Int here, whereas AnswerResultModel reads the same keys as String.
 */
package com.baijiahulian.live.ui.teamwork.notification.model

import com.google.gson.annotations.SerializedName

data class ClassAchievementModel(
        @SerializedName("answerCount")
        var answerCount: Int,
        @SerializedName("coinCount")
        var coinCount: Int,
        @SerializedName("correctCount")
        var correctCount: Int,
        @SerializedName("energyValue")
        var energyCount: Int,
        @SerializedName("gainBestCount")
        var gainBestCount: Int,
        @SerializedName("studentIconUrl")
        var studentIconUrl: String,
        @SerializedName("priseCount")
        var priseCount: Int,
        @SerializedName("totalQuestionCount")
        var totalQuestionCount: Int
)
