/*
 * Runnable that handles a quiz command by closing the message-sent fragment and showing the PK
 * ranking list for the command's question, using the view's group, teamwork, lesson, room and
 * user-count values. The callback handed to the ranking notification resets and refreshes the
 * teammates panel.
 */
package com.baijiahulian.live.ui.teamwork

import androidx.fragment.app.FragmentActivity

import com.baijiahulian.live.ui.chat.MessageSentFragment
import com.zenberix.livecore.models.LPCommendModel

internal class IFrameOperationRunnable(private val teamworkView: TeamworkView, private val lpCommendModel: LPCommendModel) : Runnable {
    override fun run() {
        val tag = MessageSentFragment.TAG
        teamworkView.removeFragment(tag)
        //基本PK排行榜接口
        teamworkView.notificationUtils.notifyPkRankLisResults(
                teamworkView.context as FragmentActivity,
                teamworkView.teamworkPptContainer.x.toInt(),
                "${teamworkView.teamworkGroupId}",
                "${teamworkView.teamworkId}",
                teamworkView.roomParam.lPExtraInfo.lessonNumber,
                lpCommendModel.questionId,
                teamworkView.roomParam.bigRoomNumber,
                teamworkView.enterUserNumber
        ) {
            // The callback clears the quiz marks, then highlights the best answerer for this
            // question, then asks for group member info again with true.
            teamworkView.teammatesView.clearQuizStatus()
            teamworkView.teammatesView.performBestInTeam(lpCommendModel.questionId)
            teamworkView.teammatesView.requestGroupMemberInfo(true)
        }
    }
}
