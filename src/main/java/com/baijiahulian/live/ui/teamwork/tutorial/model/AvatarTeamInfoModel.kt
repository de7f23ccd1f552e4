/*
 * Gson-bound team payload with a mutable student list, a team list, the user's team info and an
 * integer animation flag.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.model

import com.google.gson.annotations.SerializedName

data class AvatarTeamInfoModel(
    @SerializedName("attendanceStudentInfoList")
    var studentInfo: MutableList<AttendanceStudentInfo>,
    @SerializedName("avatarTeamInfoList")
    var teamInfoList: List<AvatarTeamInfo>,
    @SerializedName("userTeamInfo")
    var userTeamInfoList: UserTeamInfo,
    @SerializedName("isDisplayAnimation")
    var isDisplayAnimation: Int
)
