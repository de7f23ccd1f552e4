package com.zenberix.playback.flow.knowledge

/***
 *  课程讲解request
 */
data class KnowLedgeRequest(
        val roomNumber: String? = "",
        val sessionId: String? = "",
        val misToken: String? = "0"
)
