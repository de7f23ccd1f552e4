/*
 * Nests one TeamworkGroupInfo summary together with a list of TeamworkMemberInfo records.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.model

data class TeamworkGroupMemberInfo(val avatarTeamInfo: TeamworkGroupInfo, val studentInfo: List<TeamworkMemberInfo>)
