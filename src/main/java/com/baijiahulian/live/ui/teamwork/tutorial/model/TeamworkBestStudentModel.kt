/*
 * Immutable value pairing an Int coin count with a String user number.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.model

data class TeamworkBestStudentModel (val coinCount: Int,
                                     val userNumber: String)
