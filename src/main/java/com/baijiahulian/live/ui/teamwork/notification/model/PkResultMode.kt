/*
 * Carries one team's entry in a PK result, filled by Gson from JSON whose keys match the property
 * names through @SerializedName; every property is a mutable var.
 */
package com.baijiahulian.live.ui.teamwork.notification.model

import com.google.gson.annotations.SerializedName

data class PkResultMode(
        @SerializedName("avatarTeamName")
        var avatarTeamName: String,
        @SerializedName("avatarTeamNumber")
        var avatarTeamNumber: String,
        @SerializedName("averageDuration")
        var averageDuration: Long,
        @SerializedName("energyValue")
        var energyValue: String,
        @SerializedName("idx")
        var idx: Int,
        @SerializedName("isCurrent")
        var isCurrent: Boolean
)
