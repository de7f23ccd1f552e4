/*
 * Gson-bound team entry whose name comes from the avatarTeamName JSON key.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.model

import com.google.gson.annotations.SerializedName

data class AvatarTeamInfo(
    @SerializedName("avatarTeamName")
    var teamName: String
)
