/*
 * Carries a student's submitted group quiz answers, written by Gson under the SerializedName keys,
 * so mQuizId is sent as examinationId.
 */
package com.baijiahulian.live.ui.teamwork.notification.model

import com.google.gson.annotations.SerializedName

/**
 * Only the first two properties are var; changing any other value means building a new instance,
 * e.g. with copy().
 */
data class AnswerSubmitClazzGroupModel(
        @SerializedName("clazzLessonNumber")
        var mClazzLessonNumber: String,
        @SerializedName("examinationId")
        var mQuizId: String,
        @SerializedName("examinationType")
        val mQuizType: Int,
        @SerializedName("resultList")
        val mResultList: List<Int>,
        @SerializedName("roomNumber")
        val mRoomNumber: String,
        @SerializedName("score")
        val mScore: Int,
        @SerializedName("starLevel")
        val mStarLevel: Int,
        @SerializedName("userNumber")
        val mUserNumber: String,
        @SerializedName("voiceDisplayType")
        val mVoiceDisplayType: Int,
        @SerializedName("subject")
        val mSubject: Int
)
