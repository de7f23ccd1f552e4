/*
 * Immutable record of one member's energy value, icon and title URLs, name, user number and an Int
 * studentIsTheBest value.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.model

data class TeamworkMemberInfo(val personalEnergyValue: Int,
                              val studentIconUrl: String,
                              val studentIsTheBest: Int,
                              val studentName: String,
                              val titleUrl: String,
                              val userNumber: String)
