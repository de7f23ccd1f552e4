/*
 * A FrameLayout that shows a teamwork group: a team info header, the current user's own video tile
 * and up to four teammate tiles. Assigning a non-null router runs onLiveRoomAttached, which takes
 * the LiveRoom and TeamworkVM, subscribes to team list, broadcast, active-user and media-publish
 * streams on the main thread, and loads member info from the web server. requestGroupMemberInfo
 * either builds the tiles (initTeammates) or refreshes them (updateTeammates). The other public
 * methods pass quiz, camera, mic-roll and network events on to the self tile or the teammate
 * tiles. iLiveWebServer must be assigned before router, because attaching requests member info at
 * once; release disposes every subscription and the self tile.
 */
package com.baijiahulian.live.ui.teamwork.teammates

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.baijiahulian.live.ui.network.ILiveWebServer
import com.baijiahulian.live.ui.teamwork.tutorial.model.TeamworkMemberInfo
import com.valravia.android.zenberix_basesdk.util.QueryPlus
import com.valravia.android.bjlog.BJLog
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.models.LPChatExtension
import com.zenberix.livecore.utils.LPFileLog
import com.zenberix.livecore.utils.LPRxUtils
import com.zenberix.livecore.viewmodels.TeamworkVM
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class TeammatesView(context: Context) : FrameLayout(context) {

    /**
     * Reading this before assignment throws, and requestGroupMemberInfo, requestMySelfInfo and
     * performBestInTeam all read it.
     */
    lateinit var iLiveWebServer: ILiveWebServer

    private val contentQuery: QueryPlus
    private val teamInfoItem: TeamInfoItem
    /**
     * Teammates other than the current user, in server order; entry i is placed in the i-th slot
     * container by initTeammates.
     */
    private val teammatesList = mutableListOf<TeammateItem>()
    /**
     * Only a non-null value triggers attachment; assigning null just stores it.
     */
    var router: LiveRoomRouterListener? = null
        set(value) {
            field = value
            if (value != null) {
                onLiveRoomAttached()
            }
        }
    private var liveRoom: LiveRoom? = null
    private var teamworkVM: TeamworkVM? = null
    /**
     * Each subscription is kept in its own field so that release can dispose it.
     */
    private var disposableOfTeamList: Disposable? = null
    private var disposableOfTeamInfo: Disposable? = null
    private var disposableOfTeamBest: Disposable? = null
    private var disposableOfQuizResult: Disposable? = null
    private var disposableOfActiveUser: Disposable? = null
    private var disposableOfTeammatesMediaPublish: Disposable?=null
    /**
     * Invoked only when the best-student result names the user of the self tile.
     */
    var addCoinListener: (() -> Unit)?=null
    /**
     * Created once, from the first member-info response that contains the current user; it is null
     * before that and after release.
     */
    private var selfVideoItem: SelfVideoItem? = null

    init {
        // Built before inflation because its view is inserted into the team container of the
        // inflated layout.
        teamInfoItem = TeamInfoItem(context)
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_view_teamwork_teammates, null)
        addView(contentView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        contentQuery = QueryPlus.with(contentView)
        contentQuery.id(R.id.view_teamwork_team_container).viewT<FrameLayout>().addView(teamInfoItem.contentView)
    }

    private fun onLiveRoomAttached() {
        liveRoom = router?.liveRoom
        teamworkVM = liveRoom?.teamworkVM
        // The filter compares the list size with the teammate tile count. With 3 tiles shown, a
        // list of size 3 is dropped and a list of size 4 triggers a full rebuild (isUpdate false).
        disposableOfTeamList = teamworkVM?.observableOfTeamworkList
                ?.mergeWith(teamworkVM?.observableOfTeamworkListChange)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.filter { teammatesList.size != it.size }
                ?.subscribe({
                    requestGroupMemberInfo(false)
                })
        // Only broadcasts whose data key is avatar_quiz_result pass, so data is non-null in the
        // handler. The matching teammate's quiz ends with false, while notifySelfQuizEnd uses true
        // for the self tile.
        disposableOfQuizResult = teamworkVM?.observableOfTeamBroadcast
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.filter {
                    it.data?.get("key")?.asString == "avatar_quiz_result"
                }
                ?.subscribe({
                    val userNumber = it.data.get("user_number").asString
                    teammatesList.firstOrNull() {
                        it.userNumber == userNumber
                    }?.apply {
                        notifyQuizEnd(false)
                    }
                })

        // The emitted value is ignored, and every change in active users rescans the speak queue.
        disposableOfActiveUser = liveRoom?.speakQueueVM?.observableOfActiveUsers
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe() {
                    checkSpeaker()
                }

        disposableOfTeammatesMediaPublish = liveRoom?.speakQueueVM?.observableOfMediaPublish
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    // The self tile is used when the publisher's number equals its number;
                    // otherwise the teammate with that number is used. If neither matches, item is
                    // null and nothing changes.
                    val item = if(it.user.number != selfVideoItem?.userNumber) {
                        teammatesList.firstOrNull { teammate ->
                            it.user.number == teammate.userNumber
                        }
                    } else {
                        selfVideoItem
                    }

                    // Connection ends only when both audio and video are off; either one on marks
                    // the tile connected.
                    if(!it.isVideoOn && !it.isAudioOn) {
                        item?.notifyVideoConnectionWithTeacherEnd()
                    } else {
                        item?.notifyVideoConnectionWithTeacher()
                    }
                })

        // The member-info request is sent at once, without waiting for the team list to arrive.
        teamworkVM?.requestTeamworkList()
        requestGroupMemberInfo(false)
    }

    fun requestGroupMemberInfo(isUpdate: Boolean) {
        // Cancels any pending member request, so only the latest response updates the tiles.
        LPRxUtils.dispose(disposableOfTeamInfo)

        val teamworkGroudId = teamworkVM?.teamworkGroupId
        val teamworkId = teamworkVM?.teamworkId
        val classNumber = router?.roomParam?.lPExtraInfo?.lessonNumber
        // When room info is missing, toString turns null into the string "null", and that string
        // is sent.
        val roomId = liveRoom?.roomInfoData?.getCurRoomId().toString()
        val userNumber = liveRoom?.currentUser?.number
        val subRoomId = liveRoom?.roomInfoData?.getSubRoomId().toString()

        disposableOfTeamInfo = iLiveWebServer.requestGroupMemberInfo(teamworkGroudId, teamworkId, classNumber,
                roomId, userNumber, subRoomId)
                .subscribe({
                    teamInfoItem.setTeamName(it.avatarTeamInfo.avatarTeamName)
                    teamInfoItem.notifyTeamEnergyChange(it.avatarTeamInfo.totalEnergyValue)
                    // The self tile is created only once; later responses reach it only through
                    // updateTeammates when isUpdate is true.
                    if(selfVideoItem == null) {
                        val stdInfo = it.studentInfo.find {
                            it.userNumber == router?.liveRoom?.currentUser?.number
                        }
                        if (stdInfo != null) {
                            // -1 is MATCH_PARENT for both width and height.
                            selfVideoItem = SelfVideoItem(context, stdInfo, router)
                            contentQuery.id(R.id.view_teamwork_self_video_container).viewT<FrameLayout>()
                                    .addView(selfVideoItem?.contentView, LayoutParams(-1, -1))
                        }
                    }

                    if(isUpdate) {
                        updateTeammates(it.studentInfo)
                    } else {
                        initTeammates(it.studentInfo)
                    }
                }, {
                    // Errors are only logged, and the existing tiles are left unchanged.
                    it?.apply {
                        BJLog.d("requestGroupMember", message)
                    }
                })
    }

    fun requestMySelfInfo() {
        // This shares disposableOfTeamInfo with requestGroupMemberInfo, so starting either one
        // cancels the other's pending request.
        LPRxUtils.dispose(disposableOfTeamInfo)

        val teamworkGroudId = teamworkVM?.teamworkGroupId
        val teamworkId = teamworkVM?.teamworkId
        val classNumber = router?.roomParam?.lPExtraInfo?.lessonNumber
        val roomId = liveRoom?.roomInfoData?.getCurRoomId().toString()
        val userNumber = liveRoom?.currentUser?.number
        val subRoomId = liveRoom?.roomInfoData?.getSubRoomId().toString()

        disposableOfTeamInfo = iLiveWebServer.requestGroupMemberInfo(teamworkGroudId, teamworkId, classNumber,
                roomId, userNumber, subRoomId)
                .subscribe({
                    for(i in it.studentInfo.indices) {
                        val teamworkMemberInfo = it.studentInfo[i]
                        LPFileLog.d(TeammatesView::class.java,"requestMySelfInfo selfUserNumber = ${selfVideoItem?.userNumber}" +
                                "infoUserNumber${teamworkMemberInfo.userNumber}" + "infoPersonalEnergyValue = ${teamworkMemberInfo.personalEnergyValue}")
                        // Stops at the first entry matching the self tile. That entry refreshes
                        // the tile and pushes its title URL into the room's chat extension; the !!
                        // throws if no room has been attached.
                        if(teamworkMemberInfo.userNumber == selfVideoItem?.userNumber) {
                            selfVideoItem?.updateInfo(teamworkMemberInfo)
                            var extension = LPChatExtension()
                            val user = LPChatExtension.User()
                            user.titleUrl = teamworkMemberInfo.titleUrl
                            extension.user = user
                            liveRoom!!.changeExtension(extension)

                            break
                        }
                    }
                }, {
                    it?.apply {
                        LPFileLog.d(TeammatesView::class.java,"requestMySelfInfo error = ${message}")
                        BJLog.d("requestMemberInfo", message)
                    }
                })
    }

    private fun initTeammates(studentInfo: List<TeamworkMemberInfo>) {
        // A full rebuild: the old tiles are discarded and all four slots are emptied first, so no
        // tile from an earlier load remains.
        teammatesList.clear()
        val ids = listOf(R.id.view_teamwork_teammate_1, R.id.view_teamwork_teammate_2, R.id.view_teamwork_teammate_3, R.id.view_teamwork_teammate_4)
        studentInfo.filter {
            it.userNumber != router?.liveRoom?.currentUser?.number
        }.forEach {
            teammatesList.add(TeammateItem(context, it))
        }
        for (id in ids) {
            contentQuery.id(id).viewT<FrameLayout>().removeAllViews()
        }
        if (teammatesList.isNotEmpty()) {
            // Slot ids[i] hosts teammatesList[i], so the order of studentInfo decides the order of
            // the slots.
            for (i in  0 until teammatesList.size) {
                contentQuery.id(ids[i]).viewT<FrameLayout>().removeAllViews()
                contentQuery.id(ids[i]).viewT<FrameLayout>().addView(teammatesList[i].contentView)
            }
        }
        // Runs after the tiles exist, so teammates who are already speaking appear connected at
        // once.
        checkSpeaker()
    }

    private fun checkSpeaker() {
        // Speakers are queue entries with audio or video on, reduced to user numbers; the list is
        // null when no room is attached, and then no tile matches.
        var speakerList = liveRoom?.speakQueueVM?.speakQueueList?.filter {
            it.isAudioOn || it.isVideoOn
        }?.map {
            it.user.number
        }

        // Only sets the connected state and never clears it; media-publish events clear it.
        teammatesList.filter {
            speakerList?.contains(it.userNumber) == true
        }.forEach {
            it.notifyVideoConnectionWithTeacher()
        }
    }

    /**
     * Updates tiles in place by user number. Members missing from teammatesList are not added, and
     * tiles missing from studentInfo keep their old info.
     */
    private fun updateTeammates(studentInfo: List<TeamworkMemberInfo>) {
        studentInfo.find {
            it.userNumber == selfVideoItem?.userNumber
        }?.apply {
            selfVideoItem?.updateInfo(this)
        }
       for (it in teammatesList) {
           studentInfo.find {item->
               item.userNumber == it.userNumber
           }?.apply {
               it.updateInfo(this)
           }
       }
    }

    fun performBestInTeam(quizId: String) {
        val teamworkId = teamworkVM?.teamworkId
        val classNumber = router?.roomParam?.lPExtraInfo?.lessonNumber
        val userNumber = liveRoom?.currentUser?.number
        val roomId = liveRoom?.roomInfoData?.getCurRoomId().toString()
        val subRoomId = liveRoom?.roomInfoData?.getSubRoomId().toString()

        // Each call starts a new request, which disposes itself in both the success and the error
        // callback.
        disposableOfTeamBest = iLiveWebServer.requestTeamworkBestStudent(teamworkId, classNumber,
                quizId, userNumber, roomId, subRoomId)
                .subscribe({
                    LPRxUtils.dispose(disposableOfTeamBest)
                    // The best student's coin count goes to the matching teammate tile. If the
                    // best student is the self tile's user, that tile is notified and
                    // addCoinListener fires as well.
                    teammatesList.firstOrNull { teammate ->
                        teammate.userNumber == it.userNumber
                    }?.apply {
                        notifyTeamBest(it.coinCount)
                    }

                    if(it.userNumber == selfVideoItem?.userNumber) {
                        selfVideoItem?.notifyTeamBest(it.coinCount)
                        addCoinListener?.invoke()
                    }
                }, {
                    LPRxUtils.dispose(disposableOfTeamBest)
                    it?.apply {
                        BJLog.d("requestBestStudent", message)
                    }
                })
    }

    /**
     * Clears quiz state on the self tile and on every teammate tile.
     */
    fun clearQuizStatus() {
        selfVideoItem?.notifyQuizFinish()
        teammatesList.forEach {
            it.notifyQuizFinish()
        }
    }

    fun onCameraPermissionApproved() {
        selfVideoItem?.openCamera()
    }

    /**
     * A mic-roll pick marks the self tile both as rolled and as connected to the teacher;
     * notifyTeamworkMicrollDownOrEnd reverses both.
     */
    fun notifyTeamworkMicrollPick() {
        selfVideoItem?.notifyVideoMicRollStart()
        selfVideoItem?.notifyVideoConnectionWithTeacher()
    }

    fun notifyTCPState() {
       selfVideoItem?.notifyTCPState()
    }

    fun notifyTeamworkMicrollDownOrEnd() {
        selfVideoItem?.notifyVideoMicRollEnd()
        selfVideoItem?.notifyVideoConnectionWithTeacherEnd()
    }

    fun netConnectRecover() {
        selfVideoItem?.netConnectRecover()
    }

    /**
     * Disposes all six subscriptions. Because selfVideoItem is nulled, a later member-info
     * response would build a new self tile.
     */
    fun release() {
        LPRxUtils.dispose(disposableOfTeamList)
        LPRxUtils.dispose(disposableOfQuizResult)
        LPRxUtils.dispose(disposableOfTeamInfo)
        LPRxUtils.dispose(disposableOfTeamBest)
        LPRxUtils.dispose(disposableOfActiveUser)
        LPRxUtils.dispose(disposableOfTeammatesMediaPublish)
        selfVideoItem?.release()
        selfVideoItem = null
    }

    /**
     * Only the self tile is passed true; teammates get false from the avatar_quiz_result
     * broadcast.
     */
    fun notifySelfQuizEnd() {
        selfVideoItem?.notifyQuizEnd(true)
    }

    fun closeCamera() {
        selfVideoItem?.closeCamera()
    }
}
