/*
 * Gson-bound check-in status; flags such as isCheckIn arrive as integers, not booleans, and the
 * icon list holds StudentIconInfo entries.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.model

import com.google.gson.annotations.SerializedName

data class AvatarCheckInfoModel(
    @SerializedName("isCheckIn")
    var isCheckIn : Int,
    @SerializedName("signInCoin")
    var coin : Int,
    @SerializedName("studentBeLate")
    var isLate: Int,
    @SerializedName("functionSupport")
    var isSupportCheckIn: Int,
    @SerializedName("checkInStudentIconInfoList")
    var iconList: List<StudentIconInfo>
)
