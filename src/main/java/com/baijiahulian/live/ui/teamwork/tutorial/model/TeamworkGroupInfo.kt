/*
 * Immutable team summary holding a team name and an Int total energy value.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.model

data class TeamworkGroupInfo(val avatarTeamName: String, val totalEnergyValue: Int)
