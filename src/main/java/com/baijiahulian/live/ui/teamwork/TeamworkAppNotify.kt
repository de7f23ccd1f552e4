/*
 * Implements the UI SDK's app-notify interface by forwarding calls to a TeamworkView. Dialog
 * fragments are shown or reused through its fragment manager, and chat extension and emoji data
 * are stored on it and its rooms. Screen clearing and reports are delegated to the view, and quiz
 * answer results are shown, reported and broadcast to teammates. Several methods use !! on
 * liveRoom or teamWorkLiveRoom, so the view needs those set before such calls arrive.
 */
package com.baijiahulian.live.ui.teamwork

import android.text.TextUtils
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity

import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.announcement.AnnouncementZFragment
import com.baijiahulian.live.ui.extramenu.ExtraMenuDialog
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.share.LPShareDialog
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.models.LPChatExtension
import com.zenberix.livecore.models.LPMessageDataModel
import com.zenberix.livecore.models.roomresponse.LPRoomTeamworkBroadcastReq
import com.zenberix.livecore.utils.LPFileLog
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener

class TeamworkAppNotify(private val teamworkView: TeamworkView) : LiveSDKWithUI.LPAppNotify {
    /**
     * Reuses a fragment already registered under tag when its dialog is not showing; otherwise the
     * new fragment is shown. isOverridePop on the new fragment picks showDialogFragment; otherwise
     * showPopDialogFragment runs only while the new fragment's dialog is not showing.
     */
    override fun showFragment(professionalFragment: BaseDialogFragment, tag: String) {
        // The context must be a FragmentActivity, and a fragment under tag that is not a
        // BaseDialogFragment makes this cast throw.
        val oldFragment: BaseDialogFragment? = if ((teamworkView.context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) == null) {
            null
        } else {
            (teamworkView.context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as BaseDialogFragment
        }
        // Example: an old fragment exists but is hidden, and the new one is neither override-pop
        // nor showing, so the old one is popped back up instead of the new one.
        if (oldFragment != null && !(oldFragment.dialog != null && oldFragment.dialog!!.isShowing)) {
            if (professionalFragment.isOverridePop) {
                teamworkView.showDialogFragment(oldFragment)
            } else if (!(professionalFragment.dialog != null && professionalFragment.dialog!!.isShowing)) {
                teamworkView.showPopDialogFragment(oldFragment)
            }
        } else if (professionalFragment.isOverridePop) {
            teamworkView.showDialogFragment(professionalFragment)
        } else {
            if (!(professionalFragment.dialog != null && professionalFragment.dialog!!.isShowing)) {
                teamworkView.showPopDialogFragment(professionalFragment)
            }
        }
        //移除notice相关fragment
        teamworkView.removeFragment(FeedbackDialogFragment.TAG)
        teamworkView.removeFragment(LPShareDialog.TAG)
        teamworkView.removeFragment(AnnouncementZFragment.TAG)
        teamworkView.removeFragment(ExtraMenuDialog.TAG)
    }

    override fun findFragment(key: String): BaseDialogFragment? {
        // Unlike showFragment, this checks the context type and returns null rather than casting
        // when it is not a FragmentActivity.
        return if (teamworkView.context is FragmentActivity) {
            (teamworkView.context as FragmentActivity).supportFragmentManager.findFragmentByTag(key)?.let {
                it as BaseDialogFragment
            }
        } else null
    }

    override fun getVersion(): String? {
        // Null when liveRoom is not set.
        return teamworkView.liveRoom?.getAVVersion()
    }

    override fun sendResultMsg(msg: String) {
        teamworkView.chatView.sendResultMsg(msg)
    }

    override fun changeExtension(extension: LPChatExtension) {
        // Only the parent room updates the teamwork room's extension; in other rooms the call is
        // dropped.
        if (isParentRoom()) {
            if (teamworkView.teamWorkLiveRoom!!.chatExtension == null) {
                teamworkView.teamWorkLiveRoom!!.changeExtension(extension)
            } else {
                // An existing extension keeps its object, and only these four user fields are
                // copied over.
                teamworkView.teamWorkLiveRoom!!.chatExtension.user.successiveHitTimes = extension.user.successiveHitTimes
                teamworkView.teamWorkLiveRoom!!.chatExtension.user.title = extension.user.title
                teamworkView.teamWorkLiveRoom!!.chatExtension.user.labelUrl = extension.user.labelUrl
                teamworkView.teamWorkLiveRoom!!.chatExtension.user.titleUrl = extension.user.titleUrl
            }
        }
    }

    override fun getLayoutParamsRight(): RelativeLayout.LayoutParams? {
        return teamworkView.layoutParamsRight
    }

    override fun isParentRoom(): Boolean {
        // Throws when liveRoom is null.
        return teamworkView.liveRoom!!.isParentRoom
    }

    override fun closeOrOpenControl(isOpen: Boolean) {
        // Acts only when the requested state differs. isOpen true while cleared restores the
        // screen, and false while not cleared clears it; matching states do nothing.
        if (isOpen && teamworkView.isClearScreen) {
            teamworkView.unClearScreen()
        } else if (!isOpen && !teamworkView.isClearScreen) {
            teamworkView.clearScreen()
        }
    }

    override fun iFrameReport(infoType: String) {
        // Empty or null infoType is not reported.
        if (TextUtils.isEmpty(infoType)) {
            return
        }
        teamworkView.iframeLinkReport(infoType)
    }

    override fun commonClickReport(params: HashMap<String, String>) {
        teamworkView.commonClickReport(params)
    }

    override fun loadEmojiSucess(mapEmoji: Map<String, LiveSDKWithUI.Sticker>) {
        // Replaces the view's emoji map as a whole.
        teamworkView.emojiMap = mapEmoji
    }

    override fun showFLBusinessPk(isShow: Boolean) {
        teamworkView.controllerView.showFLBusinessPk(isShow)
    }

    override fun getLayoutParamsLeft(): RelativeLayout.LayoutParams? {
        return teamworkView.layoutParamsLeft
    }

    override fun notifyTeamWorkAnswerResults(answerDuration: Long, answerSubmitClazzGroup: Any?, isCorrect: Boolean, respondent: Int, sign: String?, curClassType: String?, answerList: List<String>?) {
        (teamworkView.liveRoom?.hubbleManager as GTLPHubbleManager?)?.teamworkAnswerResultReport("", "notifyTeamWorkAnswerResults", "6182011583293440")
        LPFileLog.d(TeamworkView::class.java, "notifyTeamWorkAnswerResults")
        // Shows the answer result with the view's group, teamwork, sub-room and question ids; the
        // callback refreshes the user's coin.
        teamworkView.notificationUtils.getTeamWorkAnswerResults(
                teamworkView.context as FragmentActivity,
                answerDuration,
                answerSubmitClazzGroup,
                isCorrect,
                respondent,
                sign,
                curClassType,
                answerList,
                teamworkView.teamworkGroupId,
                teamworkView.teamworkId,
                teamworkView.getSubRoomNumber(),
                teamworkView.questionId
        ) {
            teamworkView.businessListeners?.refreshSelfCoin()
        }
        // Own info is requested right away, not inside the result callback.
        teamworkView.teammatesView.requestMySelfInfo()
        // Only respondent 0 broadcasts. The request carries key avatar_quiz_result and the current
        // user's number, and then the teammates panel ends the user's own quiz.
        if (respondent == 0) {
            // 广播自己的作答结果给组员
            val req = LPRoomTeamworkBroadcastReq()
            req.key = "avatar_quiz_result"
            req.userNumber = teamworkView.liveRoom?.currentUser?.number
            teamworkView.liveRoom?.teamworkVM?.sendTeamBroadcast(req)
            teamworkView.teammatesView.notifySelfQuizEnd()
        }
    }

    override fun setClazzId(lpClazzIdInfo: LiveSDKWithUI.LPClazzIdInfo) {
        // Skipped when liveRoom or its hubbleManager is null; a hubbleManager that is not a
        // GTLPHubbleManager throws on the cast.
        teamworkView.liveRoom?.hubbleManager?.let {
            (it as GTLPHubbleManager).setClazzId(lpClazzIdInfo.clazzId, lpClazzIdInfo.subClazzId, lpClazzIdInfo.liveRoomType)
        }
    }

    override fun setGoldNumber(goldNumber: Int) {
        teamworkView.controllerView.setGoldNumber(goldNumber)
    }

    override fun reqPPTSnap(listener: OnSnapshotFinishListener) {
    }

    override fun getSessionId(): String? {
        return teamworkView.getSession()
    }

    override fun sendEmoji(message: LPMessageDataModel, content: String, userRole: Int) {
        // Throws when liveRoom is null.
        teamworkView.liveRoom!!.chatVM.sendEmojiMessage(message, content, userRole)
    }

    override fun onEvent(event: LiveSDKWithUI.LPEvent) {
    }
}
