/*
 * Gson-bound room entry type; a missing enterType key leaves roomType at 0.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.model

import com.google.gson.annotations.SerializedName

data class AvatarRoomTypeInfo(
    @SerializedName("enterType")
    var roomType: Int = 0
)
