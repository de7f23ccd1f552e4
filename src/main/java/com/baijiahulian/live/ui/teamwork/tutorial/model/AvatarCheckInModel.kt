/*
 * Gson-bound check-in result; the coin property reads JSON key coins, and message is an integer.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.model

import com.google.gson.annotations.SerializedName

data class AvatarCheckInModel(
    @SerializedName("checkInCount")
    var checkInCount: Int,
    @SerializedName("coins")
    var coin: Int,
    @SerializedName("message")
    var message: Int
)
