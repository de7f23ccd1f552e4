/*
 * Gson model of one label. buildName joins its labelName into a point's display name.
 */
package com.zenberix.playback.flow.knowledge

import com.google.gson.annotations.SerializedName

data class LabelInfoDTOList(

	@field:SerializedName("labelName")
	var labelName: String? = null,

	@field:SerializedName("labelId")
	var labelId: String? = null
)
