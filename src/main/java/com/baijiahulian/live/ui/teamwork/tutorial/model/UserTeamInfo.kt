/*
 * Mutable team details filled by Gson, whose annotations map JSON keys prefixed with "avatar",
 * such as avatarTeamName, onto shorter property names like teamName.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.model

import com.google.gson.annotations.SerializedName

data class UserTeamInfo(
    @SerializedName("avatarLegionNumber") var legionNumber: String,
    @SerializedName("avatarTeamIconUrl") var teamIconUrl: String,
    @SerializedName("avatarTeamName") var teamName: String,
    @SerializedName("avatarTeamNumber") var teamNumber: String
)
