package com.zenberix.playback.flow.knowledge

import com.google.gson.annotations.SerializedName

/***
 *  课程讲解model
 */
data class KnowLedgeModel(
        @SerializedName("missionId")
        var missionId: String? = null,
        @SerializedName("pointInfoDTOList")
        var pointInfoDTOList: MutableList<PointInfoDTO>? = null
)
