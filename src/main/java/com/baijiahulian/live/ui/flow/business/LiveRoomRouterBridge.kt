/*
 * Bridges a live-room SDK to the classroom screen: it implements both the router interface used by
 * presenters and the room's event listener, and mostly forwards each call to one of two delegates,
 * the business delegate or the view delegate. setLiveRoom must run first; it stores the room,
 * builds a GlobalPresenter (preSubscribe only) and registers this object as the room listener.
 * navigateToMain then subscribes that presenter, and quit or destroy tear everything down in
 * reverse. The room, the presenter and the two delegates are shared nullable state, so nearly
 * every method null-checks before forwarding. Anything called after destroy() finds the delegates
 * null and does nothing.
 */
package com.baijiahulian.live.ui.flow.business

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.baijiahulian.live.ui.BusinessConstants
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.activity.GlobalPresenter
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.baijiahulian.live.ui.model.MicCoinAward
import com.baijiahulian.live.ui.network.ILiveWebServer
import com.baijiahulian.live.ui.utils.TimeUtils
import com.valravia.android.zenberix.common.support.rock.LiveInjectRockManager
import com.valravia.android.zenberix.common.support.tracker.LiveLog
import com.valravia.android.zenberix_basesdk.emoji.EmojiLoader
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter
import com.google.gson.JsonObject
import com.zenberix.livecore.LiveSDK
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.context.OnLiveRoomListener
import com.zenberix.livecore.listener.OnDetectResultCallBack
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.models.LPChatExtension
import com.zenberix.livecore.models.LPCommendModel
import com.zenberix.livecore.models.LPExpressionModel
import com.zenberix.livecore.models.LPGroupMapModel
import com.zenberix.livecore.models.LPJsonModel
import com.zenberix.livecore.models.LPMicrollActiveUserModel
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel
import com.zenberix.livecore.models.imodels.IAnnouncementModel
import com.zenberix.livecore.models.imodels.IMediaModel
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo
import com.zenberix.livecore.models.roomresponse.LPResRoomStageModel
import com.zenberix.livecore.models.roomresponse.LPResRoomTimerSync
import com.zenberix.livecore.wrapper.impl.LPPlayerView
import java.nio.ByteBuffer

/**
 * The no-argument primary constructor leaves both delegates null, so every forwarding method is a
 * no-op; the secondary constructor is the one that wires the delegates in.
 */
class LiveRoomRouterBridge() : LiveRoomRouterListener, OnLiveRoomListener {

    /**
     * Reporting interval in milliseconds: 120 × 1000 = 120000, the default until the secondary
     * constructor overwrites it.
     */
    var reportTimeInterval = 120L * 1000// 2分钟报一次
    var lastReport = 0L
    /**
     * Filled asynchronously by getEmojiList's callback; stays null until that callback fires.
     */
    private var mEmojiMap: Map<String, LiveSDKWithUI.Sticker>? = null
    private var mLiveRoom: LiveRoom? = null
    private var mClassRoomDelegate: LiveRoomBizDelegate? = null
    private var mClassRoomViewDelegate: LiveRoomViewDelegate? = null
    private var globalPresenter: GlobalPresenter? = null
    private var isRoomServerConnectFirstCallback = true

    constructor(classRoomDelegate: LiveRoomBizDelegate, classRoomViewDelegate: LiveRoomViewDelegate) : this() {
        mClassRoomDelegate = classRoomDelegate
        mClassRoomViewDelegate = classRoomViewDelegate
        // Replaces the 120000 ms default with the injected value, so instances built with
        // delegates never keep the default.
        reportTimeInterval = (LiveInjectRockManager.reportTimeInterval)
    }

    /**
     * 正常退出，释放中间层资源
     */
    fun quit() {
        // Teardown order: detach video, then audio, then stop publishing, before the presenter and
        // the room are released.
        if (getLiveRoom() != null && getLiveRoom()!!.getRecorder() != null && getLiveRoom()!!.getRecorder().isVideoAttached) {
            if (getLiveRoom() != null && getLiveRoom()!!.getRecorder() != null)
                getLiveRoom()!!.getRecorder().detachVideo()
        }
        if (getLiveRoom() != null && getLiveRoom()!!.getRecorder() != null && getLiveRoom()!!.getRecorder().isAudioAttached) {
            if (getLiveRoom() != null && getLiveRoom()!!.getRecorder() != null)
                getLiveRoom()!!.getRecorder().detachAudio()
        }
        if (getLiveRoom() != null && getLiveRoom()!!.getRecorder() != null && getLiveRoom()!!.getRecorder().isPublishing) {
            getLiveRoom()!!.getRecorder().stopPublishing()
        }
        //全局接口，销毁
        if (globalPresenter != null) {
            globalPresenter!!.destroy()
        }
        if (getLiveRoom() != null) getLiveRoom()!!.quitRoom()
        // mLiveRoom is not cleared here, only the presenter; after quit, navigateToMain finds a
        // null presenter and subscribes nothing until setLiveRoom builds a new one.
        globalPresenter = null
    }

    /**
     * 不正常关闭，释放中间层资源，并赋值为null，用于避免当前页面被持有，不会生命周期结束的问题
     */
    fun destroy() {
        // Runs the full quit sequence first, while the delegates are still set, then drops them so
        // this bridge no longer holds the page.
        quit()
        mClassRoomDelegate = null
        mClassRoomViewDelegate = null
    }

    override fun getLiveRoom(): LiveRoom? {
        return mLiveRoom
    }

    /**
     * Must precede navigateToMain: it creates the presenter that navigateToMain subscribes and
     * makes this bridge receive the room's OnLiveRoomListener callbacks.
     */
    override fun setLiveRoom(liveRoom: LiveRoom) {
        mLiveRoom = liveRoom
        // A new presenter is built on every call, replacing any previous one without destroying
        // it.
        globalPresenter = createGlobalPresenter(this)
        mLiveRoom!!.setOnLiveRoomListener(this)
        // The delegate is told the room is ready only after the listener is registered, so room
        // callbacks arriving during onRoomPrepare already reach this bridge.
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.onRoomPrepare(liveRoom)
    }

    override fun navigateToMain() {
        LiveLog.record(TAG, "navigateToMain")
        // A presenter that was destroyed but not nulled is rebuilt before subscribing; if quit()
        // already nulled the field, neither step runs.
        if (globalPresenter != null && globalPresenter!!.isDestroyed) {
            globalPresenter = createGlobalPresenter(this)
        }
        if (globalPresenter != null) {
            globalPresenter!!.subscribe()
        }
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.onRoomPrepareReady()
    }

    override fun clearScreen() {
        LiveLog.record(TAG, "clearScreen")
    }

    override fun navigateToCommendIFrameOperation(operationkey: String?) {
        LiveLog.record(TAG, "navigateToCommendIFrameOperation")
    }

    override fun isTeacherOrAssistant(): Boolean {
        LiveLog.record(TAG, "isTeacherOrAssistant")
        // False when no room is set; otherwise true for the Teacher or the Assistant user type,
        // compared by reference on the enum constants.
        return if (getLiveRoom() == null) false else getLiveRoom()!!.getCurrentUser().getType() === LPConstants.LPUserType.Teacher || getLiveRoom()!!.getCurrentUser().getType() === LPConstants.LPUserType.Assistant
    }

    override fun getShortcutReply(): Array<String>? {
        LiveLog.record(TAG, "getShortcutReply")
        return if (getLiveRoom() != null) getLiveRoom()!!.getShortcutReply() else null
    }

    override fun showMessage(message: String?) {
        LiveLog.record(TAG, "showMessage message:$message")
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.showMessage(message)
    }

    override fun showError(error: LPError) {
        LiveLog.record(TAG, "showError error=" + error.getMessage() + ",code=" + error.getCode())
        // Router-side errors pass true as the second argument, whereas the listener's onError
        // passes false for the same delegate method.
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.onRoomError(error, true)
    }

    override fun showMessageClassEnd() {
        LiveLog.record(TAG, "showMessageClassEnd ")
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.onClassEnd()
    }

    override fun showMessageClassStart() {
        LiveLog.record(TAG, "showMessageClassStart ")
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.onClassStart()
    }

    override fun showMessageForbidChat(isOn: Boolean, isForbidAllChat: Boolean) {
        LiveLog.record(TAG, "showMessageForbidChat ")
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.onForbidChat(isOn, isForbidAllChat)
    }

    override fun doReEnterRoom() {
        LiveLog.record(TAG, "doReEnterRoom")
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.refresh()
    }

    override fun doAutoSwitchRoom() {
        LiveLog.record(TAG, "doAutoSwitchRoom")
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.autoSwitch()
    }

    override fun doHandleErrorNothing() {
        LiveLog.record(TAG, "doHandleErrorNothing")
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.removeErrorFragment()
    }

    override fun showMessageTeacherOpenAudio() {
        LiveLog.record(TAG, "showMessageTeacherOpenAudio")
        // The message is the role label read from the activity's resources followed by a fixed
        // Chinese suffix; the five methods below differ only in that suffix.
        showMessage(getActivityContext()?.getString(R.string.lp_override_role_teacher) + "打开了音频")
    }

    override fun showMessageTeacherOpenVideo() {
        LiveLog.record(TAG, "showMessageTeacherOpenVideo")
        showMessage(getActivityContext()?.getString(R.string.lp_override_role_teacher) + "打开了视频")
    }

    override fun showMessageTeacherOpenAV() {
        LiveLog.record(TAG, "showMessageTeacherOpenAV")
        showMessage(getActivityContext()?.getString(R.string.lp_override_role_teacher) + "打开了音视频")
    }

    override fun showMessageTeacherCloseAV() {
        LiveLog.record(TAG, "showMessageTeacherCloseAV")
        showMessage(getActivityContext()?.getString(R.string.lp_override_role_teacher) + "关闭了音视频")
    }

    override fun showMessageTeacherCloseAudio() {
        LiveLog.record(TAG, "showMessageTeacherCloseAudio")
        showMessage(getActivityContext()?.getString(R.string.lp_override_role_teacher) + "关闭了音频")
    }

    override fun showMessageTeacherCloseVideo() {
        LiveLog.record(TAG, "showMessageTeacherCloseVideo")
        showMessage(getActivityContext()?.getString(R.string.lp_override_role_teacher) + "关闭了视频")
    }

    override fun showMessageTeacherEnterRoom() {
        LiveLog.record(TAG, "showMessageTeacherEnterRoom")
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.onTeacherInClassRoom()
    }

    override fun showMessageTeacherExitRoom() {
        LiveLog.record(TAG, "showMessageTeacherExitRoom")
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.onTeacherOutClassRoom()
    }

    override fun removeFullScreenView() {
        LiveLog.record(TAG, "removeFullScreenView")
        if (mClassRoomViewDelegate != null) mClassRoomViewDelegate!!.detachPlayer()
    }

    override fun setFullScreenView(view: View?) {
        LiveLog.record(TAG, "setFullScreenView")
        // The view is force-unwrapped, so a null view throws whenever a view delegate is present.
        if (mClassRoomViewDelegate != null) mClassRoomViewDelegate!!.attachPlayer(view!!)
    }

    override fun attachLocalAudio() {
        LiveLog.record(TAG, "attachLocalAudio")
        // Without a room nothing happens, not even the buffer reset below.
        val liveRoom: LiveRoom = getLiveRoom() ?: return
        // Publishing is started only if it is not already running, so repeated calls do not
        // publish twice before the audio is attached.
        if (checkMicPermission()) {
            if (!liveRoom.recorder.isPublishing)
                liveRoom.recorder.publish()
            liveRoom.recorder.attachAudio()
        }
        // Runs whether or not the permission branch ran.
        liveRoom.player.rePlaySetBuffer()
    }


    override fun resizeFullScreenWaterMark(videoSize: LPVideoSizeModel?) {
        LiveLog.record(TAG, "resizeFullScreenWaterMark")
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.onVideoSizeChanged(videoSize)
    }

    override fun showDebugBtn() {
        LiveLog.record(TAG, "showDebugBtn")
        if (mClassRoomViewDelegate != null) mClassRoomViewDelegate!!.showDebugBtn()
    }

    override fun getClientType(): LiveSDKWithUI.LPClientType {
        LiveLog.record(TAG, "getClientType")
        return LiveSDKWithUI.LPClientType.Gaotu
    }

    override fun superFinish() {
        // Finishing goes through the activity's back-press handling rather than finish(), so any
        // back-press interception there still applies.
        if (getActivityContext() != null)
            getActivityContext()!!.onBackPressed()
        LiveLog.record(TAG, "superFinish")
    }

    override fun showClassSwitch(isSwitch: Boolean) {
        LiveLog.record(TAG, "showClassSwitch")
        // The isSwitch flag is ignored; the delegate's switch() runs for both values.
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.switch()
    }

    override fun showWaitLoading(waitType: LPConstants.WaitType?) {
        LiveLog.record(TAG, "showWaitLoading")
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.onRoomStateChanged(waitType)
    }

    override fun dismissWaitLoading() {
        LiveLog.record(TAG, "dismissWaitLoading")
    }

    /**
     * Turns a raw iframe command into an LPCommendModel, reports it twice through the presenter
     * and once as a frame event, then hands it to the business delegate.
     */
    override fun iFrameOperation(operationModel: LPJsonModel) {
        LiveLog.record(TAG, "iFrameOperation")

        val model = LPCommendModel()
        model.iFrameData = operationModel.data

        // groupId falls back to 0 if the current user's groupId reads as null.
        if (getLiveRoom()?.currentUser != null) model.groupId = getLiveRoom()?.currentUser?.groupId ?: 0
        model.isParentRoom = (if (getLiveRoom() == null) false else getLiveRoom()!!.isParentRoom)
        // "value", its "operation" and the top-level "key" are read outside any try, so a payload
        // missing one of them throws out of this method before any report or delegate call.
        model.value = operationModel.data.get("value").asJsonObject.toString()
        model.operation = operationModel.data.get("value").asJsonObject.get("operation").asString
        model.key = operationModel.data.get("key").asString
        model.session = this.session
        // A "close" command carries only key, operation, value, session, group and parent flag;
        // URL, data, cache flag, room numbers and public params stay unset.
        if (model.operation != "close") {
            // Example: value {"operation":"open","data":{"quizItemId":"42"},"iframeUrl":"u"} gives
            // data {"quizItemId":"42"} and iframeUrl "u"; without an "iframeUrl" entry the URL
            // becomes the empty string.
            if (operationModel.data.get("value").asJsonObject.get("data") != null) model.data = operationModel.data["value"].asJsonObject["data"].asJsonObject.toString()
            model.iframeUrl = if (operationModel.data.get("value").asJsonObject.get("iframeUrl") == null) "" else operationModel.data["value"].asJsonObject.get("iframeUrl").asString
            model.isCache = operationModel.isCache
            model.roomNum = getRoomNumber()
            model.subRoomNum = getSubRoomNumber()
            // Width and height are passed empty, so the query ends with
            // iframeWidth=&iframeHeight=&type=live.
            model.publicParams = getIFramePublicParams("", "")
        }
        if (globalPresenter != null) {
            globalPresenter!!.linkReport("318", model.iFrameData.toString())
        }
        if (globalPresenter != null) {
            globalPresenter!!.iFrameFootMarkReport(operationModel, LPHubbleManager.SenderType.Sdk)
        }
        // Each key reads its question id from a different field of value.data; a missing data
        // object or field throws here, is caught, and leaves questionId null.
        try {
            when (model.key) {
                "iframe_operation_preClassQuiz" -> model.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("quizId").asString
                "iframe_operation_survey" -> model.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("quizItemId").asString
                "iframe_operation_selectionCard" -> model.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("answerSheetNumber").asString
                "iframe_operation_interactiveQuiz" -> model.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("coursewareOpenRecordNumber").asString
                "iframe_operation_voiceQuiz" -> model.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("voiceItemId").asString
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reset map plus three entries; a null questionId is reported as "", so the report never
        // carries a null id.
        val options = BusinessConstants.resetReportMap()
        options["biz_question_id"] = if (model.questionId == null) "" else model.questionId
        options["question_type"] = model.key
        options["action"] = model.operation
        if (getLiveRoom() != null && getLiveRoom()!!.hubbleManager != null)
            // Skipped silently when there is no room or the room has no hubbleManager.
            getLiveRoom()!!.hubbleManager.onFrameEventReport("5563767981828096", options)
        // The delegate receives the model even when the question-id lookup above failed.
        mClassRoomDelegate?.onReceiveIFrameOperation(model)
    }

    override fun commonClickReport(params: HashMap<String, String>?) {
        LiveLog.record(TAG, "commonClickReport")
        getLiveRoom()?.commonClickReport(params)
    }

    override fun refreshRoom() {
        LiveLog.record(TAG, "refreshRoom")
        showMessage("刷新成功")
    }

    override fun getRoomParam(): LiveSDKWithUI.LPRoomParam? {
        LiveLog.record(TAG, "getRoomParam")
        return if (mClassRoomDelegate != null) mClassRoomDelegate!!.getRoomParam() else null
    }

    override fun getPresenterView(): LPPlayerView? {
        LiveLog.record(TAG, "getPresenterView")
        return if (mClassRoomViewDelegate != null) mClassRoomViewDelegate!!.getPlayerView() else null
    }

    override fun closeAllPlayingAV() {
        LiveLog.record(TAG, "closeAllPlayingAV")
        val liveRoom = getLiveRoom()
        if (liveRoom != null) {
            if (liveRoom.player != null) {
                // Each key of the player's user-stream map is turned into a string id and its
                // audio/video playback closed.
                for (integer in liveRoom.player.chmUserStream.keys) {
                    liveRoom.player.playAVClose(integer.toString())
                }
            }
        }
    }

    override fun getGroupMap(): LPGroupMapModel? {
        LiveLog.record(TAG, "getGroupMap")
        return if (getLiveRoom() != null) getLiveRoom()!!.getGroupMap() else null
    }

    override fun isParentRoom(): Boolean {
        LiveLog.record(TAG, "isParentRoom")
        return if (getLiveRoom() != null) getLiveRoom()!!.isParentRoom() else false
    }

    override fun getNewLogView(): ConstraintLayout? {
        LiveLog.record(TAG, "getNewLogView")
        return if (mClassRoomViewDelegate != null) mClassRoomViewDelegate!!.getLogView() else null
    }

    /**
     * Created on first use of getILiveWebServer and then reused; it captures the application
     * context of whatever activity exists at that moment, or null if none does.
     */
    private val liveWebServer: ILiveWebServer by lazy {
        val server = ILiveWebServer()
        server.init(if (getActivityContext() == null) null else getActivityContext()!!.applicationContext, LiveSDK.getDeployType())
        server
    }

    override fun getILiveWebServer(): ILiveWebServer {
        LiveLog.record(TAG, "getILiveWebServer")
        return liveWebServer
    }

    override fun notifyCloudRecordBroadcastStatusChange(isBroadcasting: Boolean) {
        LiveLog.record(TAG, "notifyCloudRecordBroadcastStatusChange")
    }

    override fun userActiveMicrollStart(mediaModel: LPMicrollActiveUserModel?) {
        // Forwards and logs only when the model is null or its rolling type differs from
        // MicrollType.Nothing; a "nothing" roll is dropped entirely.
        if (mediaModel == null || mediaModel.rollingType != LPConstants.MicrollType.Nothing.type) {
            LiveLog.record(TAG, "userActiveMicrollStart")
            if (mClassRoomDelegate != null) mClassRoomDelegate!!.onReceiveMicResume(mediaModel)
        }
    }

    override fun roomMicrollStart(rollingType: Int, microllId: String) {
        LiveLog.record(TAG, "roomMicrollStart")
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.onReceiveMicStart(rollingType, microllId)
    }

    override fun roomMicrollEnd(mediaModel: LPRoomMicrollEndModel?) {
        LiveLog.record(TAG, "roomMicrollEnd")
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.onReceiveMicEnd(mediaModel)
    }

    override fun startTalkOperation(operationModel: LPJsonModel?) {
        LiveLog.record(TAG, "startTalkOperation")
    }

    override fun getIsOpenStartTalk(): Boolean {
        LiveLog.record(TAG, "getIsOpenStartTalk")
        return false
    }

    override fun removeStartTalk() {
        LiveLog.record(TAG, "removeStartTalk")
    }

    override fun reportCloudRecordStatus(classBegin: Boolean?) {
        LiveLog.record(TAG, "reportCloudRecordStatus")
        // Compared against Boolean.TRUE so a null classBegin counts as false rather than throwing.
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.onClassStateChange(java.lang.Boolean.TRUE == classBegin)
    }

    override fun goldCoinsIncrease(connectType: Int, state: Int) {
        LiveLog.record(TAG, "goldCoinsIncrease")
        // The listener entry point has no callback, so it calls the overload below with null.
        goldCoinsIncrease(connectType,state,null)
    }

    /**
     * Entry point for callers that need the coin award result; the callback is passed through
     * untouched to the delegate.
     */
    fun goldCoinsIncrease(connectionType: Int, state: Int, callback: ((MicCoinAward) -> Unit)?) {
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.goldCoinsIncrease(connectionType, state, callback)
    }
    override fun showClassStartTimeCountDown(time: Long, isOver: Boolean) {
        LiveLog.record(TAG, "showClassStartTimeCountDown")
    }

    override fun onCastScreen() {
        LiveLog.record(TAG, "onCastScreen")
    }

    override fun notifyNewAnnouncement(announcementModel: IAnnouncementModel?) {
        LiveLog.record(TAG, "notifyNewAnnouncement")
    }

    override fun isGoneMarkDot(): Boolean {
        LiveLog.record(TAG, "isGoneMarkDot")
        return false
    }

    override fun isSupportShare(): Boolean {
        // These three flags are all false while no room parameters are available, i.e. before a
        // business delegate is set or after destroy().
        val roomParam = getRoomParam()
        return roomParam != null && roomParam.isSupportShare
    }

    override fun isSupportAirplay(): Boolean {
        val roomParam = getRoomParam()
        return roomParam != null && roomParam.isSupportAirplay
    }

    override fun isSupportCallServicePhone(): Boolean {
        val roomParam = getRoomParam()
        return roomParam != null && roomParam.isSupportCallServicePhone
    }

    override fun navigateToMenu(isOpen: Boolean) {
        LiveLog.record(TAG, "navigateToMenu")
    }

    override fun sendResultMsg(resultMsg: String?) {
        LiveLog.record(TAG, "sendResultMsg")
    }

    override fun getVisibilityOfShareBtn(): Boolean {
        LiveLog.record(TAG, "getVisibilityOfShareBtn")
        return false
    }

    override fun showHuiyinDebugPanel() {
        LiveLog.record(TAG, "showHuiyinDebugPanel")
    }

    override fun showStreamDebugPanel() {
        LiveLog.record(TAG, "showStreamDebugPanel")
    }

    override fun showExit() {
        LiveLog.record(TAG, "showExit")
    }

    override fun getEnterUserNumber(): String {
        LiveLog.record(TAG, "getEnterUserNumber")
        return ""
    }

    override fun commonDataCallBack(data: JsonObject?) {
        LiveLog.record(TAG, "commonDataCallBack")
    }

    /**
     * Builds a query string for iframe pages; example: with no user number, sub-room "123" and
     * room "100", width "" and height "" it yields
     * userNumber=0&subRoomNumber=123&roomNumber=100&role=student&client=android&iframeWidth=&iframeHeight=&type=live.
     */
    override fun getIFramePublicParams(width: String, height: String): String {
        LiveLog.record(TAG, "getIFramePublicParams")
        var userNumber: String? = mClassRoomDelegate?.userNumber
        // Both null and empty user numbers become "0", so the parameter is never blank.
        if (TextUtils.isEmpty(userNumber)) userNumber = "0"
        return "userNumber=" + userNumber + "&subRoomNumber=" + getSubRoomNumber() + "&roomNumber=" + getRoomNumber() + "&role=student&client=android&iframeWidth=" + width + "&iframeHeight=" + height + "&type=live"
    }

    override fun showMarkOption() {
        LiveLog.record(TAG, "showMarkOption")
    }

    override fun markDotSuccess() {
        LiveLog.record(TAG, "markDotSuccess")
    }

    override fun iframeLinkReport(reportInfo: String?) {
        LiveLog.record(TAG, "iframeLinkReport")
    }

    override fun clickReport(clickInfo: String?) {
        LiveLog.record(TAG, "clickReport")
    }

    override fun snapshot(snapshotInfo: String?) {
        LiveLog.record(TAG, "snapshot")
    }

    override fun onFeedbackClick() {
        LiveLog.record(TAG, "onFeedbackClick")
    }

    override fun onEyeCareStateChange(isEyeCare: Boolean) {
        LiveLog.record(TAG, "onEyeCareStateChange")
    }

    override fun chatOption(isOn: Boolean) {
        LiveLog.record(TAG, "chatOption")
    }

    override fun isClearScreen() {
        LiveLog.record(TAG, "isClearScreen")
    }

    override fun changeExtension(extension: LPChatExtension?) {
        LiveLog.record(TAG, "changeExtension")
    }

    override fun dismissAnnouncementNotice() {
        LiveLog.record(TAG, "dismissAnnouncementNotice")
    }

    override fun getPhoneNumber(): String {
        // Returns "" both when there is no delegate and when the delegate's number is null, so
        // callers never see null.
        if (mClassRoomDelegate != null) {
            val number: String? = mClassRoomDelegate?.phoneNumber
            if (number != null) {
                return number
            }
        }
        return ""
    }

    override fun getEmojiList() {
        // Asynchronous: the map arrives later through the callback, so getEmojiMap may still
        // return an empty map right after this call.
        if (mClassRoomDelegate != null) mClassRoomDelegate?.loadEmojiList { emojiMap: Map<String, LiveSDKWithUI.Sticker> -> mEmojiMap = emojiMap }
    }

    override fun getEmojiMap(): Map<String, LiveSDKWithUI.Sticker> {
        // A new empty LinkedHashMap is returned each time until the emoji map has loaded.
        return if (mEmojiMap == null) LinkedHashMap() else this.mEmojiMap!!
    }

    override fun changeCameraStatus(isOpen: Boolean) {
        LiveLog.record(TAG, "changeCameraStatus")
    }

    override fun setIsCanOpenMic(isCanOpen: Boolean) {
        LiveLog.record(TAG, "setIsCanOpenMic")
    }

    override fun isGsx(): Boolean {
        return false
    }

    override fun sendImageMessage(imagePath: String?) {
    }

    override fun sendVideoSnap(bitmap: Bitmap?) {
        LiveLog.record(TAG, "sendVideoSnap")
    }

    override fun setDrawBoard(brushAuthInfo: LPResRoomBrushAuthInfo?) {
        LiveLog.record(TAG, "setDrawBoard")
    }

    override fun setBrushAuthInfo(brushAuthInfo: LPResRoomBrushAuthInfo?) {
    }

    override fun userStageOption(stageModel: LPResRoomStageModel?, isOn: Boolean) {
        LiveLog.record(TAG, "userStageOption")
    }

    override fun relocateVideoFragment() {
        LiveLog.record(TAG, "relocateVideoFragment")
    }

    override fun showMicrophoneHint(hint: String?) {
        LiveLog.record(TAG, "showMicrophoneHint")
    }

    override fun checkPermissionGuide() {
        LiveLog.record(TAG, "checkPermissionGuide")
    }

    override fun checkCameraMicPermissionStatus() {
        LiveLog.record(TAG, "checkCameraMicPermissionStatus")
    }

    override fun iframeLinkReportCallBack(reportInfo: String?) {
        LiveLog.record(TAG, "iframeLinkReportCallBack")
    }

    override fun changeDNDModeStatus(isOn: Boolean) {
        LiveLog.record(TAG, "changeDNDModeStatus")
    }

    override fun onStudyRoomTypeChange(roomType: Int) {
        LiveLog.record(TAG, "onStudyRoomTypeChange")
    }

    override fun setIsRequestPermission() {
        LiveLog.record(TAG, "setIsRequestPermission")
    }

    override fun navigateToEmojiInput() {
        LiveLog.record(TAG, "navigateToEmojiInput")
    }

    override fun chooseRankingList() {
        LiveLog.record(TAG, "chooseRankingList")
    }

    override fun notifyStreamStatus(isStreaming: Boolean) {
        LiveLog.record(TAG, "notifyStreamStatus")
    }

    override fun startStudyRoomTimeCountDown(time: Long, isOver: Boolean) {
        LiveLog.record(TAG, "startStudyRoomTimeCountDown")
    }

    override fun addStudyCoin(coinCount: Int, coinType: String?, coinSource: String?) {
        LiveLog.record(TAG, "addStudyCoin")
    }

    override fun studyRoomReport(report: String?) {
        LiveLog.record(TAG, "studyRoomReport")
    }

    override fun unClearScreen() {
        LiveLog.record(TAG, "unClearScreen")
    }

    override fun navigateToMessageInput() {
        LiveLog.record(TAG, "navigateToMessageInput")
    }

    override fun navigateToShare() {
        LiveLog.record(TAG, "navigateToShare")
    }

    override fun navigateToAnnouncement() {
        LiveLog.record(TAG, "navigateToAnnouncement")
    }

    override fun navigateToSetting() {
        LiveLog.record(TAG, "navigateToSetting")
    }

    override fun quickReplyOption(isOn: Boolean) {
        LiveLog.record(TAG, "quickReplyOption")
    }

    override fun setCastScreenMode(isCastScreen: Boolean) {
        LiveLog.record(TAG, "setCastScreenMode")
    }

    override fun showSavePicDialog(picBytes: ByteArray?) {
        LiveLog.record(TAG, "showSavePicDialog")
    }

    override fun realSaveBmpToFile(bmpBytes: ByteArray?) {
        LiveLog.record(TAG, "realSaveBmpToFile")
    }

    override fun showKeyBoardInput(msg: LPConstants.InputType?, type: String) {
    }

    override fun saveKeyBoardInput(msg: String?, type: LPConstants.InputType?) {
    }

    // 显示问答聊天图片
    override fun showBigChatPic(picUrl: String?) {
        LiveLog.record(TAG, "showBigChatPic")
    }

    // 聊天禁言提示
    override fun showPureForbidMessage(message: String?) {
        LiveLog.record(TAG, "showPureForbidMessage")
    }

    override fun saveTeacherMediaStatus(model: IMediaModel?) {
        // Teacher media state is kept on the presenter; with no presenter (before setLiveRoom or
        // after quit) the model is dropped.
        if (globalPresenter != null) globalPresenter!!.setTeacherMedia(model)
        LiveLog.record(TAG, "saveTeacherMediaStatus")
    }

    override fun notifyNextStageChange() {
        LiveLog.record(TAG, "notifyNextStageChange")
    }

    override fun notifyStartTimeCountDown() {
        (getLiveRoom()?.hubbleManager as GTLPHubbleManager).liveRoomTimeCountDownReport("6731178939148288")
        LiveLog.record(TAG, "notifyStartTimeCountDown")
    }

    override fun notifyAlarmClockStatusChange(timerSync: LPResRoomTimerSync?) {
        LiveLog.record(TAG, "notifyAlarmClockStatusChange")
    }

    override fun notifySwitchDownLinkType() {
        LiveLog.record(TAG, "notifySwitchDownLinkType")
    }

    override fun notifyTeamworkInitTeacherVideos() {
        LiveLog.record(TAG, "notifyTeamworkInitTeacherVideos")
    }

    override fun notifyTeamworkMicrollPick() {
        LiveLog.record(TAG, "notifyTeamworkMicrollPick")
    }

    override fun notifyTeamworkMicrollDownOrEnd() {
        LiveLog.record(TAG, "notifyTeamworkMicrollDownOrEnd")
    }

    /*****************************************OnLiveRoomListener**********************************/

    override fun onError(error: LPError) {
        //错误回调
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.onRoomError(error, false)
    }

    override fun isUseTinyGroup(): Boolean {
        val roomParam = getRoomParam()
        return if (roomParam != null) roomParam.isTinyTeam else false
    }

    override fun onAVSwitchCallback(type: LPConstants.AVSwitchType) {
        // 切换回调
        if (type === LPConstants.AVSwitchType.Timeout) {
            // 切换失败，刷新
            doReEnterRoom()
        } else if (type === LPConstants.AVSwitchType.Start) {
            showMessage("视频线路切换中...")
        }
    }

    override fun onLiveTeacherStreamQuality(quality: LPConstants.PlayerNetworkQuality?) {
        // 拉流网络质量周期回调
        if (quality === LPConstants.PlayerNetworkQuality.Bad) {
            showMessage("当前网络信号弱")
            LiveLog.record(TAG, "当前网络信号弱")
        }
    }

    override fun showSwithRoomError() {
        //切班失败，关闭轮询并报错
        val e = LPError(-7, "切班失败,请重试")
        if (getLiveRoom() != null)
            getLiveRoom()!!.stopRSCheck()
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.onRoomError(e, true)
    }


    override fun onAudioRecordByteBuffer(byteBuffer: ByteBuffer) {
        LiveLog.record(TAG, "onAudioRecordByteBuffer")
    }

    override fun onAudioRecordByteBuffer(byteBuffer: ByteBuffer, size: Int) {
        LiveLog.record(TAG, "onAudioRecordByteBuffer")
    }

    override fun onHttpDnsLookUp(hostName: String?): Array<String>? {
        // Without a business delegate the lookup result is null.
        return if (mClassRoomDelegate != null) mClassRoomDelegate!!.onHttpDnsLookUp(hostName) else null
    }

    override fun onPlayLag(times: Int) {
        //网络卡顿回调
        LiveLog.record(TAG, "onPlayLag")
    }

    override fun onRoomConnectStateChange(state: LPConstants.RoomConnectState) {
        if (mClassRoomDelegate != null) mClassRoomDelegate!!.onRoomConnectStateChange(state)
    }

    override fun getDetectResult(url: String?, ip: String?, onDetectResultCallBack: OnDetectResultCallBack?) {
    }

    override fun checkStoragePermissions(): Boolean {
        return false
    }

    override fun checkMicPermission(): Boolean {
        // Fixed to false here; attachLocalAudio reads this value to decide whether to publish and
        // attach audio.
        return false
    }

    override fun checkCameraPermission(): Boolean {
        return false
    }

    /**
     * Copies key, name, url, nameEn and text from each loaded emoji into a fresh
     * LPExpressionModel; the emotion client type is null when no room parameters exist.
     */
    override fun getEmoji(): List<LPExpressionModel> {
        val roomParam = getRoomParam()
        val list = EmojiLoader.getListEmoji(if (roomParam == null) null else roomParam.emotionClientType)
        // A null emoji list becomes an empty ArrayList, so callers always get a list.
        return if (list != null) {
            val result = mutableListOf<LPExpressionModel>()
            for (localEmojiModel in list) {
                val expressionModel = LPExpressionModel()
                expressionModel.key = localEmojiModel.key
                expressionModel.name = localEmojiModel.name
                expressionModel.url = localEmojiModel.url
                expressionModel.nameEn = localEmojiModel.nameEn
                expressionModel.text = localEmojiModel.text
                result.add(expressionModel)
            }
            result
        } else {
            ArrayList()
        }
    }

    /**
     * Falls back to SESSION_PRE when there is no room or the chosen session is null.
     */
    override fun getSession(): String {
        val liveRoom = getLiveRoom()
        if (liveRoom != null) {
            var s: String?
            if (isParentRoom()) {
                // Parent rooms use the session stored in the room info, with "0" substituted when
                // it is null or empty.
                s = if (TextUtils.isEmpty(liveRoom.getRoomInfoData().getSession())) "0" else liveRoom.getRoomInfoData().getSession()
            } else {
                // Child rooms derive the session from the class start and end times: a true result
                // from preSufCalendar selects SESSION_SUF, false selects SESSION_PRE.
                s = if (TimeUtils.preSufCalendar(liveRoom.clazzStartTime, liveRoom.classEndTime)) {
                    LPConstants.LPSession.SESSION_SUF.getSession()
                } else {
                    LPConstants.LPSession.SESSION_PRE.getSession()
                }
            }
            if (s != null) {
                return s
            }
        }
        return LPConstants.LPSession.SESSION_PRE.getSession()
    }

    override fun FirstFrameCallBack() {
        if (mClassRoomDelegate != null) {
            mClassRoomDelegate!!.onFirstFrame()
        }
    }

    override fun isOpenCamera(): Boolean {
        return false
    }


    override fun getLessonId(): String {
        // Returns the lesson number from the room's extra info, or "" when the room param, the
        // extra info or the number is missing.
        val extraInfo = getRoomParam()?.lPExtraInfo
        var lessonId = ""
        if (extraInfo != null) {
            if (getRoomParam()?.lPExtraInfo?.lessonNumber != null) {
                lessonId = getRoomParam()?.lPExtraInfo?.lessonNumber ?: ""
            }
        }
        return lessonId
    }

    override fun iframeReport(iframeLinkReportInfo: String) {
        // Routes the report into iframeLinkReportCallBack, which here only logs.
        iframeLinkReportCallBack(iframeLinkReportInfo)
    }

    override fun getAppGroupId(): String? {
        val roomParam = getRoomParam()
        return if (roomParam != null) roomParam.appGroupId else null
    }

    override fun hasGoodCourseConsultationListener(): Boolean {
        return false
    }

    override fun getSendForbidTime(): Int {
        // Constant value, independent of room state.
        return 6
    }

    fun getActivityContext(): Activity? {
        // Null before a view delegate is set and after destroy(); callers that use it directly
        // must handle that.
        return mClassRoomViewDelegate?.getActivityContext()
    }

    /**
     * Current room's own id as text; DEEPLINK templates always get "". Example: a child room 123
     * under parent 100 returns "123".
     */
    fun getSubRoomNumber(): String {
        if (LiveSDK.templateType == LPConstants.ClassTemplateType.DEEPLINK) {
            return ""
        }
        var roomNumber: Long = 0
        try {
            // With no room the force-unwrap throws, is caught, and the result stays "0".
            roomNumber = getLiveRoom()!!.enterRoomConfig.roomInfo.roomId
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return roomNumber.toString()
    }

    /**
     * Returns the parent room's id when parentRoomInfo exists, else the current room's id; for
     * child 123 under parent 100 this gives "100", and any failure or missing room gives "0".
     */
    fun getRoomNumber(): String {
        var roomNumber: Long = 0
        try {
            if (getLiveRoom() != null) {
                roomNumber = if (getLiveRoom()!!.enterRoomConfig.parentRoomInfo != null)
                    getLiveRoom()!!.enterRoomConfig.parentRoomInfo!!.parentRoomInfo.roomId
                else
                    getLiveRoom()!!.enterRoomConfig.roomInfo.roomId
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return roomNumber.toString()
    }

    /**
     * Only sets the router and runs preSubscribe; the matching subscribe happens later in
     * navigateToMain.
     */
    private fun createGlobalPresenter(router: BaseRouter): GlobalPresenter {
        val presenter = GlobalPresenter()
        presenter.setRouter(router)
        presenter.preSubscribe()
        return presenter
    }

    companion object {

        /**
         * Log tag passed to every LiveLog.record call in this class.
         */
        const val TAG = "LiveRoomRouterBridge"
    }
}
