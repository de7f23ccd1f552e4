/*
 * Contract for the live-room business layer. It has commands (enter, quit, refresh, line
 * switching, volume, coin queries), accessors for the room, its params and the user's numbers, and
 * callbacks for room lifecycle events. Per its comments, the callbacks cover room preparation and
 * readiness for login, connection and error changes, teacher presence, class start and end, iframe
 * commands, and mic-sequence start, end and refresh. Implementations receive both router bridging
 * and httpdns lookup through this one interface.
 */
package com.baijiahulian.live.ui.flow.business

import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.baijiahulian.live.ui.model.MicCoinAward
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.models.LPCommendModel
import com.zenberix.livecore.models.LPMicrollActiveUserModel
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel

interface LiveRoomBizDelegate{
    /** 房间登录 */
    fun enter()

    /**
     * Counterpart to enter, for leaving the room.
     */
    fun quit()

    /** 刷新 */
    fun refresh()

    /** 是否自动切换线路 */
    fun autoSwitch()

    /** 获取Sticker Lits */
    fun loadEmojiList(callback: (Map<String, LiveSDKWithUI.Sticker>) -> Unit)

    /** 切换线路 */
    fun switch()

    /** 音量调节 */
    fun adjustStreamVolume(isLower: Boolean, flags: Int)

    /** 获取用户金币数量 */
    fun goldCoinsIncrease(connectionType: Int, state: Int, callback: ((MicCoinAward) -> Unit)?)

    /**
     * Nullable, so callers must handle the case where no LiveRoom is held.
     */
    val liveRoom: LiveRoom?

    fun getRoomParam(): LiveSDKWithUI.LPRoomParam?

    val userNumber: String

    /**
     * Non-null, unlike the nullable fields ClassRoomExtra parses, so implementations must supply a
     * fallback value when none was passed in.
     */
    val phoneNumber: String

    /** 路由器事件监听 */
    fun geLiveRoomRouterBridge(): LiveRoomRouterBridge?

    /** 房间信息配置完成*/
    fun onRoomPrepare(liveRoom: LiveRoom)

    /** 房间初始化完成，可登录房间*/
    fun onRoomPrepareReady()

    /** 房间登录状态改变 */
    fun onRoomStateChanged(waitType: LPConstants.WaitType?)

    /** 第一帧初始化 */
    fun onFirstFrame()

    /** 房间禁言状态变更 */
    fun onForbidChat(isOn: Boolean, isForbidAllChat: Boolean)

    /** 房间状态变更 */
    fun onRoomConnectStateChange(state: LPConstants.RoomConnectState)

    /** 房间错误 */
    fun onRoomError(error: LPError, mustShowErrorView: Boolean)

    /** 教师已进入教室 */
    fun onTeacherInClassRoom()

    /** 教师已离开教室 */
    fun onTeacherOutClassRoom()

    /** 上课状态已改变 */
    fun onClassStateChange(classBegin: Boolean)

    /** 视频宽高变化 */
    fun onVideoSizeChanged(lpVideoSizeModel: LPVideoSizeModel?)

    /** 开始上课 */
    fun onClassStart()

    /** 上课结束 */
    fun onClassEnd()

    /** 接收到 iframe指令 */
    fun onReceiveIFrameOperation(commend: LPCommendModel)

    /** 接收到 开始麦序 */
    fun onReceiveMicStart(rollingType: Int, microllId: String)

    /** 接收到 结束麦序 */
    fun onReceiveMicEnd(mediaModels: LPRoomMicrollEndModel?)

    /** 接收到刷新麦序信息 */
    fun onReceiveMicResume(mediaModels: LPMicrollActiveUserModel?)

    /** 移除了房间内的ErrorFragment */
    fun removeErrorFragment()

    /** httpdns解析 */
    fun onHttpDnsLookUp(hostName: String?): Array<String>?

    fun showMessage(message: String?)
}
