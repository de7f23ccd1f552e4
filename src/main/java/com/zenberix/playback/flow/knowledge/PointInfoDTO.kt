/*
 * Gson model of one knowledge point, where JSON "time" maps to startTime. endTime, isSelect and
 * name have no JSON key and are set by the view model.
 */
package com.zenberix.playback.flow.knowledge

import com.google.gson.annotations.SerializedName

data class PointInfoDTO(

	@field:SerializedName("missionPointId")
	var missionPointId: String? = null,

	@field:SerializedName("pointSort")
	var pointSort: Int = 0,

	@field:SerializedName("time")
	var startTime: Int = 0,

	@field:SerializedName("labelInfoDTOList")
	var labelInfoDTOList: List<LabelInfoDTOList>? = null,

	var endTime: Int = 0,
	var isSelect: Boolean = false,
	var name: String
)
