/*
 * Holds three mutable values that Gson reads from JSON, each under the key named in its
 * annotation.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.model

import com.google.gson.annotations.SerializedName

data class StudentIconInfo(
        @SerializedName("iconNumber") var iconNumber: Int,
        @SerializedName("iconSource") var iconSource: Int,
        @SerializedName("iconUrl") var iconUrl: String
)
