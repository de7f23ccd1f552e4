/*
 * Connects a live room's speak queue, player and recorder to an ILinkMicCallback for the
 * mic-linking ("microll") flow, and forwards local publish and attach requests back to the room.
 * The expected order is bindRoom, setLinkMicCallback, initMember, then addDisposables.
 * addDisposables pushes the filtered starting media list to the callback, then subscribes to room
 * events, which are observed on the main thread and relayed to the callback. Subscriptions live in
 * two shared stores: the disposables list and volumeMap, which holds one volume stream per userId.
 * unSubscribe disposes and empties both.
 */
package com.baijiahulian.live.ui.flow.module.linkmic

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.baijiahulian.live.ui.flow.business.LiveRoomRouterBridge
import com.baijiahulian.live.ui.microphone.MicHelper
import com.baijiahulian.live.ui.model.MicCoinAward
import com.valravia.android.zenberix_basesdk.util.RxUtils
import com.valravia.android.zenberix.common.support.tracker.LiveLog
import com.valravia.android.zenberix.common.support.tracker.Tracker4Flow
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.models.LPGroupMapModel
import com.zenberix.livecore.models.LPSignalUserLoginModel
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.models.imodels.IMediaControlModel
import com.zenberix.livecore.models.imodels.IMediaModel
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import com.zenberix.livecore.wrapper.LPPlayer
import com.zenberix.livecore.wrapper.LPPlayerType
import com.zenberix.livecore.wrapper.LPRecorder
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * The room and router are reached only through the fields set by bindRoom, so until that call
 * every room getter is null and the room actions do nothing.
 */
class FlowLinkMicViewModel : ViewModel() {

    companion object {
        const val TAG = "Link_Mic_Tag"
        const val CDN_TIPS_MSG = "线路繁忙，请退出教室后重进再试"
        const val CODE_PERMISSION_CAMERA = 1
        private const val CODE_PERMISSION_MIC = 3
        private const val MAX_LEVEL = 10000
        private const val MAX_VOLUME = 6
    }

    /**
     * Kept for reporting and sent as both report keys that carry an id in addReportMap, and also
     * sent with Hubble events.
     */
    var microllId: String? = null
    /**
     * Only initMember empties this list, and initViewData only appends to it, so initMember should
     * run before each addDisposables call to keep duplicates out.
     */
    private var allMediaList = mutableListOf<IMediaModel>()
    private var liveRoom: LiveRoom? = null
    private var routerListener: LiveRoomRouterListener? = null
    private var activeUserList: List<IMediaModel>? = null
    /**
     * Holds -1 when no pick is active. A pick event sets it to the picked mode, a non-agreed media
     * control event sets it back to -1, and requestMicrollPick sends it to the server.
     */
    private var microllMode = -1
    private val disposables = mutableListOf<Disposable>()
    var linkType = LPConstants.MicrollType.Nothing
    var isAppForBackground = false
    val mCDNTipLiveData = MutableLiveData<String>()
    /**
     * Maps a userId to its live volume subscription. A linked map keeps insertion order, and a
     * null value means no volume source was available when it was added.
     */
    private val volumeMap: MutableMap<String, Disposable?> = linkedMapOf()

    private var iLinkMicCallback: ILinkMicCallback? = null
    var isHandWareDelay: Boolean = false

    /**
     * Stores the bridge twice, once as the router listener and once as the source of the LiveRoom.
     * Passing null detaches both.
     */
    fun bindRoom(classRoomBridge: LiveRoomRouterBridge?) {
        routerListener = classRoomBridge
        liveRoom = classRoomBridge?.liveRoom
    }

    /**
     * Resets the media list and records the link session parameters. It does not subscribe to
     * anything; addDisposables does that.
     */
    fun initMember(
        activeUserListModel: List<IMediaModel>?,
        type: LPConstants.MicrollType,
        microllId: String?
    ) {
        allMediaList.clear()
        linkType = type
        activeUserList = activeUserListModel
        this.microllId = microllId
        isHandWareDelay = true
    }

    /**
     * Runs initViewData first so the callback gets the starting list, then calls unSubscribe so
     * repeated calls don't stack duplicate subscriptions. Calling unSubscribe here also drops
     * every volume stream.
     */
    fun addDisposables() {
        initViewData()
        unSubscribe()
        liveRoom?.speakQueueVM?.let {
            disposables.add(
                it.observableOfMediaNew
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : LPErrorPrintSubscriber<IMediaModel>() {
                        override fun call(mediaModel: IMediaModel) {
                            // When the teacher's media arrives, no mediaNew callback is made, but
                            // the event is still logged.
                            var isNotTeacher = tellNotTeacher(mediaModel)
                            if (isNotTeacher) {
                                iLinkMicCallback?.mediaNew(mediaModel)
                                // isCdnTipsShow is never reset, so the CDN tip is posted at most
                                // once per ViewModel, on the first non-teacher stream seen while
                                // isCDN() holds.
                                if (!isCdnTipsShow && isCDN()) {
                                    mCDNTipLiveData.postValue(CDN_TIPS_MSG)
                                    isCdnTipsShow = true
                                }
                            }
                            LiveLog.record(
                                TAG,
                                "mediaNew:isTeacher-" + isNotTeacher + ",isCdn-" + isCDN() + ",userId-" + mediaModel?.user?.userId
                            )
                        }
                    })
            )
            disposables.add(
                it.observableOfMediaChange
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : LPErrorPrintSubscriber<IMediaModel>() {
                        override fun call(mediaModel: IMediaModel) {
                            var isNotTeacher = tellNotTeacher(mediaModel)
                            if (isNotTeacher) {
                                iLinkMicCallback?.mediaChange(mediaModel)
                            }
                            LiveLog.record(
                                TAG,
                                "mediaChange:isTeacher-" + isNotTeacher + ",userId-" + mediaModel?.user?.userId
                            )
                        }

                    })
            )
            disposables.add(
                it.observableOfMediaClose
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : LPErrorPrintSubscriber<IMediaModel>() {
                        override fun call(mediaModel: IMediaModel) {
                            iLinkMicCallback?.mediaClose(mediaModel)
                            LiveLog.record(TAG, "mediaClose:userId-" + mediaModel?.user?.userId)
                        }
                    })
            )
            disposables.add(
                it.observableOfMicrollOrderUpdate
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : LPErrorPrintSubscriber<LPResRoomMicrollOrderUpdate>() {
                        override fun call(orderUpdateModel: LPResRoomMicrollOrderUpdate) {
                            iLinkMicCallback?.microllOrderUpdate(
                                orderUpdateModel
                            )
                        }

                    })
            )
            disposables.add(
                it.observableOfMicrollApply
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : LPErrorPrintSubscriber<LPResRoomMicrollApplyModel>() {
                        override fun call(applyModel: LPResRoomMicrollApplyModel) {
                            iLinkMicCallback?.microllApply(applyModel)
                            LiveLog.record(TAG, "microllApply:userId-" + applyModel?.userId)
                        }
                    })
            )
            disposables.add(
                it.observableOfMicrollPick
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : LPErrorPrintSubscriber<LPResRoomMicrollPickModel>() {
                        override fun call(pickModel: LPResRoomMicrollPickModel) {
                            // A null mode falls back to -1, the same value used for "no active
                            // pick".
                            microllMode = pickModel?.mode ?: -1
                            iLinkMicCallback?.microllSuccess(pickModel)
                            // Sends the success report twice: once with the bare type and once
                            // with the full report map.
                            Tracker4Flow.reportLinkSuccess(linkType.type)
                            Tracker4Flow.reportLinkSuccess(addReportMap())
                            LiveLog.record(TAG, "microllSuccess:userId-" + pickModel?.userId)
                        }
                    })
            )
            disposables.add(
                it.observableOfMicrollPickNotice
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : LPErrorPrintSubscriber<LPResRoomMicrollPickModel>() {
                        override fun call(pickModel: LPResRoomMicrollPickModel) {
                            iLinkMicCallback?.microllSuccessNotice(pickModel)
                        }
                    })
            )
            disposables.add(
                it.observableOfMediaControl
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : LPErrorPrintSubscriber<IMediaControlModel>() {
                        override fun call(controlModel: IMediaControlModel) {
                            // An agreed control passes the audio and video flags to the callback.
                            // Any other control is treated as being taken off the mic, which also
                            // clears microllMode.
                            if (controlModel.isApplyAgreed) {
                                iLinkMicCallback?.microllChange(
                                    controlModel!!.isAudioOn,
                                    controlModel!!.isVideoOn
                                )
                                LiveLog.record(TAG, "microllChange")
                            } else {
                                microllMode = -1
                                iLinkMicCallback?.microllDown()
                                LiveLog.record(TAG, "microllDown")
                            }
                        }
                    })
            )
        }
        // Tells the callback when a stream's first frame has rendered. A model with no userId is
        // reported as an empty string.
        liveRoom?.player?.let {
            disposables.add(
                it.observableOfFirstFrame
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<LPVideoSizeModel> {
                        override fun accept(lpVideoSizeModel: LPVideoSizeModel) {
                            iLinkMicCallback?.videoRenderComplete(lpVideoSizeModel?.userId ?: "")
                        }
                    })
            )
        }
    }

    /**
     * Set only by the mediaNew handler, so the CDN tip is shown once at most.
     */
    private var isCdnTipsShow = false

    /**
     * Turns the per-user volume stream on or off to match the user's audio state.
     */
    fun handleVolumeObservable(userId: String?, audioOn: Boolean) {
        if (audioOn) {
            addVolumeObservable(userId)
        } else {
            removeVolumeObservable(userId)
        }
    }

    /**
     * Does nothing if a live subscription for this user already exists. The local user reads the
     * recorder's volume, and everyone else reads a per-user stream from the player. If neither
     * source exists, null is stored, and a later call tries again.
     */
    private fun addVolumeObservable(userId: String?) {
        if (userId.isNullOrEmpty()) return
        var volumeDisposable = volumeMap[userId]
        if (volumeDisposable == null || volumeDisposable.isDisposed) {
            val observable: Flowable<Int>? = if (TextUtils.equals(
                    userId,
                    currentUser?.userId
                )
            ) {
                recorder?.observableOfVolume
            } else {
                player?.getObservableOfVolumeChange(userId)
            }
            volumeMap[userId] = observable?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : Consumer<Int> {
                    override fun accept(integer: Int) {
                        // scale the raw volume (0..MAX_VOLUME) to a level in 0..MAX_LEVEL
                        val volume = (integer * MAX_LEVEL / MAX_VOLUME)
                            .coerceAtMost(MAX_LEVEL)
                            .coerceAtLeast(0)
                        iLinkMicCallback?.updateVolume(userId, volume)
                    }
                })
        }
    }

    /**
     * An entry whose stored value is null stays in the map here, and is removed only by
     * unSubscribe.
     */
    private fun removeVolumeObservable(userId: String?) {
        if (userId.isNullOrEmpty()) {
            return
        }
        val volumeDisposable = volumeMap[userId]
        volumeDisposable?.let {
            RxUtils.unSubscribe(volumeDisposable)
            volumeMap.remove(userId)
        }
    }

    val player: LPPlayer?
        get() = liveRoom?.player

    /**
     * With no room, neither the request nor the apply report is sent.
     */
    fun requestMicrollApply(isContinueStudent: Int) {
        liveRoom?.let {
            it.speakQueueVM.requestMicrollApply(isContinueStudent)
            Tracker4Flow.reportLinkApply(addReportMap())
        }
    }

    /**
     * True only when the room uses the XStream_SDK engine and the player's link type is TCP. It is
     * false when there is no room or no player.
     */
    fun isCDN(): Boolean {
        return (liveRoom?.roomEngineType == LPPlayerType.XStream_SDK && player?.linkType == LPConstants.LPLinkType.TCP)
    }


    /**
     * Sends the mode from the last pick event, or -1 if none is active.
     */
    fun requestMicrollPick(code: Int) {
        liveRoom?.speakQueueVM?.requestMicrollPick(code, microllMode)
    }

    fun requestMicrollApplyCancel() {
        liveRoom?.speakQueueVM?.requestMicrollApplyCancel()
    }

    /**
     * Returns null when the room parameters or their extra info have no sub-class map. Otherwise
     * the result comes from MicHelper.
     */
    fun getSubClassInfos(): Map<String, LiveSDKWithUI.LPSubClassInfo>? {
        val infoMap = roomParam?.lPExtraInfo?.subClassInfos
        return infoMap?.run {
            MicHelper.dealWithSubClassData(this)
        }
    }

    /**
     * In a parent room, or when the course summary is empty, the name comes from the group map.
     * Each entry maps an objectId to a group id; for entries matching groupId whose objectId has
     * sub-class info, the teacher name is taken, and the last match wins. The result is "" if
     * nothing matches or the map is null. Otherwise the text of the summary before its first 班 is
     * returned, so "A班B" gives "A".
     */
    fun getGroupName(groupId: String): String? {
        if (isParentRoom() || TextUtils.isEmpty(roomParam?.lPExtraInfo?.courseSummary)) {
            if (groupMap == null) {
                return ""
            }
            return groupMap?.run {
                var teacherName: String? = ""
                groupInfo.entries.forEach {
                    val objectId = it.key
                    val classGroupId = it.value
                    // The sub-class map is rebuilt for every group entry.
                    val infoMap = getSubClassInfos()
                    if (infoMap != null && infoMap[objectId] != null && classGroupId == groupId) {
                        teacherName = infoMap[objectId]?.teacherName
                    }
                }
                teacherName
            }
        }
        return roomParam?.lPExtraInfo?.courseSummary?.split("班")?.get(0)
    }

    /**
     * A linked map keeps the keys in the order they are put. Null ids and missing group data
     * become empty strings.
     */
    fun addReportMap(): Map<String, String> = linkedMapOf<String, String>().apply {
        put("microll_id", microllId ?: "")
        put("biz_question_id", microllId ?: "")
        // rolling_type and connect_type always carry the same value.
        put("rolling_type", linkType.type.toString())
        put("session_id", session)
        put("subclazz_team_number", getCurrentUserGroupId())
        put("connect_type", linkType.type.toString())
    }

    val session: String
        get() = routerListener?.getSession() ?: ""

    /**
     * Falls back to AV_SDK when no room is bound.
     */
    fun getRoomEngineType(): LPPlayerType = liveRoom?.roomEngineType ?: LPPlayerType.AV_SDK

    /**
     * The buffer is reset only when the attach state actually changes. When there is no recorder,
     * the comparison with false fails and nothing happens.
     */
    fun attachAudio() {
        if (recorder?.isAudioAttached == false) {
            recorder?.attachAudio()
            rePlaySetBuffer()
        }
    }

    fun detachAudio() {
        if (recorder?.isAudioAttached == true) {
            recorder?.detachAudio()
            rePlaySetBuffer()
        }
    }

    fun setRecordingAudioVideo(isAudioOn: Boolean, isVideoOn: Boolean) {
        liveRoom?.let {
            // Compared before the call, because setRecordingAudioVideo changes the attach state
            // that is being compared.
            val needReplay = isAudioOn != it.recorder.isAudioAttached || isVideoOn != it.recorder.isVideoAttached
            it.recorder.setRecordingAudioVideo(isAudioOn, isVideoOn)
            if (needReplay) {
                rePlaySetBuffer()
            }
        }
    }


    /**
     * Unlike the audio path, video attach and detach do not reset the player buffer.
     */
    fun attachVideo() {
        if (recorder?.isVideoAttached == false) {
            recorder?.attachVideo()
        }
    }

    fun detachVideo() {
        if (recorder?.isVideoAttached == true) {
            recorder?.detachVideo()
        }
    }

    /**
     * Publish and stop act only when the publishing state differs, so repeated calls do nothing.
     */
    fun mediaPublish() {
        if (recorder?.isPublishing == false) {
            recorder?.publish()
        }
    }

    fun mediaStopPublish() {
        if (recorder?.isPublishing == true) {
            recorder?.stopPublishing()
        }
    }

    val currentUser: LPSignalUserLoginModel?
        get() = liveRoom?.currentUser

    /**
     * Returns "" if any link from the enter-room config down to the parent user's group id is
     * missing.
     */
    fun getCurrentUserGroupId(): String =
        liveRoom?.enterRoomConfig?.parentRoomInfo?.enterRoomParentUser?.groupId?.toString() ?: ""

    fun rePlaySetBuffer() {
        player?.rePlaySetBuffer()
    }

    val recorder: LPRecorder?
        get() = liveRoom?.recorder

    val roomParam: LiveSDKWithUI.LPRoomParam?
        get() = routerListener?.getRoomParam()

    fun getClientType(): LiveSDKWithUI.LPClientType? {
        return routerListener?.getClientType()
    }

    /**
     * Sends the current microllId and link type along with the given event id.
     */
    fun onMicrollEventReport(eventId: String) {
        liveRoom?.hubbleManager?.onMicrollEvent(
            microllId,
            linkType.type.toString(),
            eventId
        )
    }

    fun relocateVideoFragment() {
        routerListener?.relocateVideoFragment()
    }

    fun showMicrophoneHint(msg: String?) {
        routerListener?.showMicrophoneHint(msg)
    }

    /**
     * Runs only when the router listener is a LiveRoomRouterBridge. In any other case the callback
     * is never invoked.
     */
    fun goldCoinsIncrease(state: Int, callback: ((data: MicCoinAward?) -> Unit)?) {
        if (routerListener is LiveRoomRouterBridge) {
            val bridge = routerListener as LiveRoomRouterBridge
            bridge.goldCoinsIncrease(linkType.type, state, callback)
        }
    }

    private val groupMap: LPGroupMapModel?
        get() = routerListener?.getGroupMap()

    fun isParentRoom(): Boolean {
        return routerListener?.isParentRoom() == true
    }

    fun requestMicroll() {
        iLinkMicCallback?.requestMicroll()
    }

    /**
     * Returns true for a null model and whenever the teacher is unknown, so media is treated as a
     * student's unless its userId matches the teacher's.
     */
    private fun tellNotTeacher(model: IMediaModel?): Boolean {
        if (model == null) return true
        return if (liveRoom == null || liveRoom!!.teacherUser == null) {
            true
        } else model.user?.userId != liveRoom?.teacherUser?.userId
    }

    /**
     * Keeps non-teacher media that suit the link type: in a Video link, any media with audio or
     * video on; in a Voice link, only media with audio on. For any other type the list stays
     * empty, but it is still sent to the callback.
     */
    private fun initViewData() {
        if (activeUserList != null) {
            for (iMediaModel in activeUserList!!.filterNotNull()) {
                if (tellNotTeacher(iMediaModel)) {
                    if (linkType.type == LPConstants.MicrollType.Video.type
                                && (iMediaModel.isAudioOn || iMediaModel.isVideoOn)
                    ) {
                        allMediaList.add(iMediaModel)
                    }
                    if (linkType.type == LPConstants.MicrollType.Voice.type && iMediaModel.isAudioOn) {
                        allMediaList.add(iMediaModel)
                    }
                }
            }
        }
        iLinkMicCallback?.initMediaList(allMediaList)
    }

    /**
     * Events that arrive before this is set, or after it is set to null, are dropped silently.
     */
    fun setLinkMicCallback(callback: ILinkMicCallback?) {
        this.iLinkMicCallback = callback
    }

    /**
     * Disposes both the event subscriptions and every per-user volume stream, and empties both
     * stores, so addDisposables can safely subscribe again.
     */
    fun unSubscribe() {
        disposables.forEach {
            RxUtils.unSubscribe(it)
        }
        disposables.clear()
        volumeMap.forEach {
            RxUtils.unSubscribe(it.value)
        }
        volumeMap.clear()
    }
}
