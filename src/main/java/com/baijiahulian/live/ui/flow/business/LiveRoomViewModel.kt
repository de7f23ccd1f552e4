/*
 * Drives a live classroom screen by turning room callbacks, which arrive through
 * LiveRoomBizDelegate from a LiveRoomRouterBridge, into LiveData posts that the UI observes
 * (loading, decorator, error views, reconnect errors, room state, mic roll, ready flag) plus
 * toasts. init must run first: it stores the bridge and room extras and loads service plugins in
 * initSPI, which supply the business listener and the background-audio switch that later calls
 * depend on. The LiveRoom itself is always read through the bridge. As a lifecycle observer it
 * mutes or unmutes the player and turns toasts and in-app notifications off or on. It also handles
 * volume, throttled refresh, timed marks and mic-roll start.
 */
package com.baijiahulian.live.ui.flow.business

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.flow.util.ext.toastCenter
import com.baijiahulian.live.ui.model.MicCoinAward
import com.valravia.android.zenberix_basesdk.util.RxUtils
import com.baijiahulian.live.ui.utils.ToastUtil
import com.valravia.android.zenberix.common.support.tracker.LiveLog
import com.valravia.android.zenberix.common.support.tracker.Tracker4Flow
import com.valravia.android.zenberix_basesdk.service.NotificationService
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.context.OnLiveRoomListener
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.models.LPCommendModel
import com.zenberix.livecore.models.LPDotInfo
import com.zenberix.livecore.models.LPGroupMapModel
import com.zenberix.livecore.models.LPMicrollActiveUserModel
import com.zenberix.livecore.models.LPShortResult
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ServiceLoader

class LiveRoomViewModel(application: Application) : AndroidViewModel(application), LiveRoomBizDelegate,
    LifecycleObserver {

    companion object {
        private const val TAG = "LiveRoomViewModel"
        private const val SHOW = true
        private const val HIDDEN = false
    }

    /**
     * Snapshot posted to mRoomStateLiveData. visibility takes SHOW or HIDDEN. When type is left
     * out it stays Refresh_Class, as in the hidden states posted by onVideoSizeChanged and
     * onTeacherInClassRoom.
     */
    data class RoomState(
        var type: LPConstants.WaitType? = LPConstants.WaitType.Refresh_Class,
        var visibility: Boolean = SHOW,
        var isBeginClass: Boolean
    )

    /**
     * lateinit and assigned only in init, so roomTitle, phoneNumber, userNumber and initSPI throw
     * if they are read before init.
     */
    lateinit var mExtraClassRoom: ClassRoomExtra
    var mClassRoomBridge: LiveRoomRouterBridge? = null

    /**
     * Every LiveData here is written with postValue, so writers may run on any thread and only the
     * last value posted before the main thread runs is delivered.
     */
    var mRoomStateLiveData = MutableLiveData<RoomState>()
    var mLoadingFragmentLiveData = MutableLiveData<Boolean>()
    var mDecoratorFragmentLiveData = MutableLiveData<Boolean>()
    /**
     * A null value means no error view: enter and removeErrorFragment post null to clear it.
     */
    var mRoomErrorFragmentLiveData = MutableLiveData<LPError>()
    var mErrorLiveData = MutableLiveData<LPError>() //重连的LPError
    var mRoomReadyLiveData = MutableLiveData<Boolean>() //房间初始化完成
    /**
     * Holds the active mic roll; onReceiveMicEnd posts null to clear it.
     */
    var mMicLiveData = MutableLiveData<LPMicrollActiveUserModel>()
    var mHideControlPanel = MutableLiveData<Boolean>(false)


    /**
     * Changed only by onClassStateChange and copied into each RoomState that is posted.
     */
    var isBeginClass: Boolean = false
    var mFlowBusinessListener: LiveSDKWithUI.FlowBusinessListener? = null

    /**
     * Filled by initSPI when a loaded plugin implements LPSupportBackgroundAudio; stays null
     * otherwise.
     */
    private var supportBackgroundAudio: LiveSDKWithUI.LPSupportBackgroundAudio? = null
    /**
     * Read once in init, so a plugin's later answer is not seen. When false, onPause mutes the
     * player and onResume unmutes it.
     */
    var isSupportBackgroundAudio: Boolean = false
    var isInMultiWindowMode = false


    /**
     * 获取直播房间标题
     */
    val roomTitle: String
        get() {
            // Falls back to an empty string when the room param, extra info or title is missing.
            return mExtraClassRoom.mExtraRoomParam?.lPExtraInfo?.courseTitle ?: ""
        }

    /**
     * 获取跑马灯电话号码
     */
    override val phoneNumber: String
        get() = mExtraClassRoom.mExtraRoomParam?.horseRaceMsg ?: ""

    /**
     * 获取直播用户唯一标识
     */
    override val userNumber: String
        get() = mExtraClassRoom.mExtraUser?.number ?: ""


    /**
     * Gives null when no business listener was loaded.
     */
    override fun onHttpDnsLookUp(hostName: String?): Array<String>? =
        mFlowBusinessListener?.onHttpDnsLookUp(hostName)


    override fun onRoomConnectStateChange(state: LPConstants.RoomConnectState) {
        mFlowBusinessListener?.onRoomConnectStateChange(state)
    }

    /**
     * Passes false for the parent-room flag when there is no room. Without a listener the callback
     * is never invoked.
     */
    override fun goldCoinsIncrease(connectionType: Int, state: Int, callback: ((MicCoinAward) -> Unit)?) {
        mFlowBusinessListener?.goldCoinsIncrease(connectionType, state, liveRoom?.isParentRoom
            ?: false, mClassRoomBridge?.session, object : LiveSDKWithUI.GoldCoinsIncreaseListener {
            override fun onGoldCoinsIncrease(award: MicCoinAward) {
                callback?.invoke(award)
            }
        })

    }

    /**
     * Without a listener the callback is never invoked.
     */
    override fun loadEmojiList(callback: (Map<String, LiveSDKWithUI.Sticker>) -> Unit) {
        mFlowBusinessListener?.loadEmojiList(object : LiveSDKWithUI.EmojiLoadListener {
            override fun onEmojiLoad(map: MutableMap<String, LiveSDKWithUI.Sticker>) {
                callback(map)
            }
        })
    }

    fun getContext(): Context = getApplication<Application>().applicationContext

    override fun geLiveRoomRouterBridge(): LiveRoomRouterBridge? = mClassRoomBridge

    override val liveRoom: LiveRoom?
        get() = mClassRoomBridge?.liveRoom

    override fun getRoomParam(): LiveSDKWithUI.LPRoomParam? = mExtraClassRoom.mExtraRoomParam

    override fun autoSwitch() {

    }

    override fun switch() {

    }

    /**
     * Lazy, so the system service is looked up on the first volume call, after the view model has
     * its application.
     */
    private val audioManager: AudioManager by lazy {
        getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Starts at 0. updateCoinCount writes it with setValue, which needs the main thread.
     */
    private val _coinCountLiveData = MutableLiveData<Int>(0)
    val coinCountLiveData: LiveData<Int>
        get() = _coinCountLiveData

    var mOnChatStateListener: OnChatStateListener? = null

    fun setOnChatStateListener(chatStateListener: OnChatStateListener) {
        mOnChatStateListener = chatStateListener
    }

    fun getMaxVolume(): Int {
        // Uses STREAM_MUSIC when no room is available yet.
        return audioManager.getStreamMaxVolume(liveRoom?.audioType ?: AudioManager.STREAM_MUSIC)
    }

    override fun onCleared() {
        super.onCleared()
        LiveLog.record(TAG, "LiveRoomViewModel onCleared")
    }
    /**
     * Kept so a later onRoomPrepareReady can dispose the previous login-conflict subscription
     * before it subscribes again.
     */
    private var disposeOfLoginConflict: Disposable? = null // 主动释放登录冲突的订阅,无需外部处理

    /**
     * Order matters: the fields are set before initSPI because initSPI reads mExtraClassRoom, and
     * isSupportBackgroundAudio is read after it because initSPI fills supportBackgroundAudio.
     */
    fun init(classRoomBridge: LiveRoomRouterBridge, isInMultiWindowMode: Boolean, roomExtra: ClassRoomExtra) {
        this.mExtraClassRoom = roomExtra
        mClassRoomBridge = classRoomBridge
        this.isInMultiWindowMode = isInMultiWindowMode
        initSPI()

        isSupportBackgroundAudio = supportBackgroundAudio?.isSupportBackgroundAudio == true
        LiveLog.record(
            TAG, "LiveRoomViewModel init 分屏模式=${isInMultiWindowMode}" +
                    " ，后台播放=$isSupportBackgroundAudio"
        )
    }


    /**
     * Resets the ready flag, shows the loading view and clears any error view. It does not connect
     * anything itself.
     */
    override fun enter() {
        LiveLog.record(TAG, "LiveRoomViewModel enter")
        mRoomReadyLiveData.postValue(false)
        mLoadingFragmentLiveData.postValue(true)
        mRoomErrorFragmentLiveData.postValue(null)
    }

    override fun quit() {
        LiveLog.record(TAG, "LiveRoomViewModel quit")
        mClassRoomBridge?.quit()
    }

    /**
     * Sets the re-enter flag before quitting. It hides loading, toasts and posts a Refresh_Class
     * state, then quit tears the room down through the bridge and enter shows the loading view
     * again.
     */
    override fun refresh() {
        Tracker4Flow.clickRefresh(false)
        LPHubbleManager.isReEnterRoom = true

        mLoadingFragmentLiveData.postValue(false)

        showMessage(getContext().getString(R.string.live_room_refresh))

        onRoomStateChanged(LPConstants.WaitType.Refresh_Class)
        quit()
        enter()
    }

    override fun onRoomPrepare(liveRoom: LiveRoom) {
        LiveLog.record(TAG, "LiveRoomViewModel onRoomPrepare")
        mFlowBusinessListener?.onPrepareParams(getContext())

        mDecoratorFragmentLiveData.postValue(true)
    }

    /**
     * Runs its steps only when the bridge exposes a room, apart from the coin count. The
     * login-conflict subscription quits the room and hands the bridge an error with code -12 on
     * the main thread. The cast of the bridge to OnLiveRoomListener throws if the bridge is null
     * or does not implement that interface.
     */
    override fun onRoomPrepareReady() {
        LiveLog.record(TAG, "LiveRoomViewModel onRoomPrepareReady")

        updateCoinCount()

        val liveRoom = this.liveRoom
        if (null != liveRoom) {
            if (isInMultiWindowMode) {
                showMessage(getContext().getString(R.string.str_screen_split_tip))
            }
            mRoomReadyLiveData.postValue(true)
            // 处理账号登录冲突
            RxUtils.unSubscribe(disposeOfLoginConflict)
            disposeOfLoginConflict =
                this.liveRoom!!.observableOfLoginConflict.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        liveRoom.quitRoom()
                        val error = LPError(
                            -12,
                            getContext().getString(R.string.live_login_conflict_content)
                        )
                        mClassRoomBridge?.showError(error)
                    }
            // Extension and lesson number are applied only when the room param carries extra info.
            if (mExtraClassRoom.mExtraRoomParam?.lPExtraInfo != null) {
                liveRoom.changeExtension(mExtraClassRoom.mExtraRoomParam?.lPExtraInfo?.chatExtension)
                liveRoom.hubbleManager.setLessonNumber(
                    mExtraClassRoom.mExtraRoomParam?.lPExtraInfo?.lessonNumber
                )
            }
            liveRoom.setOnLiveRoomListener(mClassRoomBridge as OnLiveRoomListener)
            unMutePlayerAndToastStreamLower(liveRoom.audioType)
        }

    }

    /**
     * Only Teacher_Not_In_Class and Connect_Video dismiss the loading view; any other type, null
     * included, leaves it as it is. A visible RoomState is posted in every case.
     */
    override fun onRoomStateChanged(waitType: LPConstants.WaitType?) {
        LiveLog.record(TAG, "LiveRoomViewModel onRoomStateChanged waitType=${waitType?.name}")


        when (waitType) {
            LPConstants.WaitType.Teacher_Not_In_Class,
            LPConstants.WaitType.Connect_Video -> {
                mLoadingFragmentLiveData.postValue(false)
                mFlowBusinessListener?.onLoadingDismiss()
            }
            else -> {

            }
        }

        mRoomStateLiveData.postValue(
            RoomState(
                waitType,
                visibility = SHOW,
                isBeginClass
            )
        )
    }


    /**
     * Dispatch by code, first match wins. -7, -24 and any code from 1000 to 2000 inclusive (for
     * example 1500) open the error view. -2, -21 and -12 go to mErrorLiveData. -1 toasts and opens
     * the error view only when mustShowErrorView is true. -11 reports, toasts and asks the bridge
     * to re-enter. Unlisted codes only toast, and only with a non-empty message.
     */
    override fun onRoomError(error: LPError, mustShowErrorView: Boolean) {
        LiveLog.record(TAG, "onRoomError msg=${error.message},code=${error.code}")


        when (error.code.toInt()) {
            -7 -> {
                mRoomErrorFragmentLiveData.postValue(error)
            }
            -8 -> {
                showMessage(error.message)
            }
            -9 -> {
                showMessage(error.message)
            }
            -11 -> {
                liveRoom?.commonReport("358")
                showMessage(error.message)
                mClassRoomBridge?.doReEnterRoom()
            }
            -12 -> {
                mErrorLiveData.postValue(error)
            }
            -1 -> {
                showMessage(error.message)
                if (mustShowErrorView) {
                    mRoomErrorFragmentLiveData.postValue(error)
                }

            }
            // 重连相关
            -2, -21 -> {
                mErrorLiveData.postValue(error)
            }
            in 1000..2000 -> {
                mRoomErrorFragmentLiveData.postValue(error)
            }
            -23 -> {
                showMessage(getContext().getString(R.string.str_message_send_busy))
                liveRoom?.commonReport("349")
            }
            -24 -> {
                mRoomErrorFragmentLiveData.postValue(error)
            }
            else -> {
                if (!TextUtils.isEmpty(error.message)) {
                    showMessage(error.message)
                }
            }
        }

    }

    /**
     * Treats a video size report as playback being ready: loading is dismissed and the room-state
     * overlay is hidden with the current class flag.
     */
    override fun onVideoSizeChanged(lpVideoSizeModel: LPVideoSizeModel?) {
        LiveLog.record(TAG, "LiveRoomViewModel onVideoSizeChanged isBeginClass=$isBeginClass")
        mLoadingFragmentLiveData.postValue(false)
        mFlowBusinessListener?.onLoadingDismiss()
        mRoomStateLiveData.postValue(RoomState(visibility = HIDDEN, isBeginClass = isBeginClass))
    }

    override fun onFirstFrame() {
        mFlowBusinessListener?.onFirstFrame(getContext())
    }

    override fun onClassStateChange(classBegin: Boolean) {
        LiveLog.record(TAG, "LiveRoomViewModel onClassStateChange isBegin:$classBegin")
        isBeginClass = classBegin
    }

    /**
     * The activity context passed on may be null when there is no bridge.
     */
    override fun onReceiveIFrameOperation(commend: LPCommendModel) {
        LiveLog.record(TAG, "LiveRoomViewModel onReceiveIFrameOperation key=${commend.key},operation=${commend.operation}")
        mFlowBusinessListener?.onReceiveIFrameOperation(
            mClassRoomBridge?.getActivityContext() as Context?,
            commend, isBeginClass
        )
    }

    /**
     * If the room already has a group map, the mic start is posted at once; otherwise the map is
     * fetched first. The fetch path uses liveRoom!!, so a room must exist when the map is missing.
     */
    override fun onReceiveMicStart(rollingType: Int, microllId: String) {
        LiveLog.record(TAG, "LiveRoomViewModel onReceiveMicStart")

        if (liveRoom?.groupMap != null) {
            notifyMicStart(rollingType, microllId)
        } else {
            requestGroupMap(rollingType, microllId)
        }
    }

    override fun onReceiveMicResume(mediaModels: LPMicrollActiveUserModel?) {
        LiveLog.record(TAG, "LiveRoomViewModel onReceiveMicResume")
        mMicLiveData.postValue(mediaModels)
    }

    override fun onReceiveMicEnd(mediaModels: LPRoomMicrollEndModel?) {
        LiveLog.record(TAG, "LiveRoomViewModel onReceiveMicEnd")
        mMicLiveData.postValue(null)
    }

    /**
     * Null or empty messages are dropped, so callers may pass an error message unchecked.
     */
    override fun showMessage(message: String?) {
        if (TextUtils.isEmpty(message)) return
        UIToastUtil.showToast(
            getContext(),
            message,
            Toast.LENGTH_LONG
        )
    }


    /**
     * Inserts the class-end text into the live_message_le format string; onClassStart does the
     * same with the start text.
     */
    override fun onClassEnd() {
        showMessage(
            getContext().getString(
                R.string.live_message_le, getContext().getString(
                    R.string.lp_override_class_end
                )
            )
        )
    }

    override fun onClassStart() {
        showMessage(
            getContext().getString(
                R.string.live_message_le, getContext().getString(
                    R.string.lp_override_class_start
                )
            )
        )
    }

    /**
     * A null current user is not exempt and reaches the chat listener.
     */
    override fun onForbidChat(isOn: Boolean, isForbidAllChat: Boolean) {
        LiveLog.record(TAG, "LiveRoomViewModel onForbidChat is=$isOn,isForbidAllChat=$isForbidAllChat")
        val currentUser = liveRoom?.currentUser
        // 老师和助教不受禁言影响
        if ((currentUser?.type == LPConstants.LPUserType.Teacher || currentUser?.type == LPConstants.LPUserType.Assistant)) {
            return
        }
        mOnChatStateListener?.onForbidChat(isOn, isForbidAllChat)
    }

    override fun onTeacherInClassRoom() {
        showMessage(
            "${getContext().getString(R.string.lp_override_role_teacher)}" +
                    "进入了${getContext().getString(R.string.lp_override_classroom)}"
        )
        mLoadingFragmentLiveData.postValue(false)
        mRoomStateLiveData.postValue(RoomState(visibility = HIDDEN, isBeginClass = isBeginClass))
    }

    /**
     * Unlike onTeacherInClassRoom, this keeps the overlay visible with Teacher_Leave_Class.
     */
    override fun onTeacherOutClassRoom() {
        showMessage(
            "${getContext().getString(R.string.lp_override_role_teacher)}" +
                    "离开了${getContext().getString(R.string.lp_override_classroom)}"
        )
        mLoadingFragmentLiveData.postValue(false)
        mRoomStateLiveData.postValue(
            RoomState(
                LPConstants.WaitType.Teacher_Leave_Class,
                SHOW,
                isBeginClass
            )
        )
    }

    /**
     * The volume is read before adjusting. Lowering from 1 or 0 while the room is ready mutes the
     * player, so with volume 1 the player is muted and then stepped to 0. Raising while the room
     * is ready unmutes it. The tracker gets the volume from before the step. Nothing happens
     * without a room.
     */
    override fun adjustStreamVolume(isLower: Boolean, flags: Int) {
        liveRoom?.let { room ->
            val streamVolume = audioManager.getStreamVolume(room.audioType)
            val direction = if (isLower) {
                if (streamVolume <= 1 && mRoomReadyLiveData.value == true) {
                    room.player.mute()
                }//处理静音设置
                AudioManager.ADJUST_LOWER
            } else {
                if (streamVolume >= 0 && mRoomReadyLiveData.value == true) {
                    room.player.unMute()
                }//处理取消静音设置

                AudioManager.ADJUST_RAISE
            }
            Tracker4Flow.clickVolume(streamVolume)
            audioManager.adjustStreamVolume(room.audioType, direction, flags)
        }
    }

    override fun removeErrorFragment() {
        mRoomErrorFragmentLiveData.postValue(null)
    }


    /**
     * The annotated methods run only after this object is added as an observer to a Lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        mFlowBusinessListener?.onCreate()
    }

    /**
     * Stops reporting and pauses the presenter. The player is muted unless background audio is
     * supported, and toasts and in-app notifications (API 18 and up) are switched off.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        LPHubbleManager.isNeedReport = false
        mFlowBusinessListener?.onPause()
        Tracker4Flow.reportLivePause()
        mClassRoomBridge?.presenterView?.onPause()
        if (!isSupportBackgroundAudio) {
            liveRoom?.player?.mute()
        }

        UIToastUtil.setShowAble(false)
        //关闭应用内通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationService.setIsAllowNotification(false)
        }
    }

    /**
     * Undoes the mute and the toast block from onPause, but sets neither the reporting flag nor
     * the notification switch back.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Tracker4Flow.reportLiveResume()

        mClassRoomBridge?.presenterView?.onResume()

        if (!isSupportBackgroundAudio) {
            liveRoom?.player?.unMute()
        }

        UIToastUtil.setShowAble(true)
        mFlowBusinessListener?.onResume()
    }

    /**
     * Destroys the bridge before telling the listener.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        LiveLog.record(TAG, "直播教室-Activity onDestroy")
        mClassRoomBridge?.destroy()
        mFlowBusinessListener?.onDestroy()
    }


    /**
     * Does nothing when there is no room or player.
     */
    fun setPlayerLayoutParams(
        layoutParamsLeft: RelativeLayout.LayoutParams,
        layoutParamsRight: RelativeLayout.LayoutParams
    ) {
        liveRoom?.player?.let {
            it.setLayoutParams(
                layoutParamsLeft,
                layoutParamsRight
            )
        }
    }

    /**
     * Integer division sets the threshold: with a max of 15 the limit is 7, so volume 7 shows the
     * low-volume tip and 8 does not.
     */
    private fun unMutePlayerAndToastStreamLower(streamType: Int) {
        if (audioManager.getStreamVolume(streamType) <= audioManager.getStreamMaxVolume(streamType) / 2) {
            UIToastUtil.showToast(
                getContext(), getContext().getString(R.string.str_stream_adjust_tip),
                Toast.LENGTH_LONG
            )
        }
        if (!isSupportBackgroundAudio) {
            liveRoom?.player?.unMute()
        }
    }


    /**
     * Loads every LPSaveInstanceListener implementation. A later match overwrites an earlier one,
     * so the last plugin of each kind wins. Each plugin gets initInstance with the saved map,
     * which may be null.
     */
    fun initSPI() {
        val savedMap = mExtraClassRoom.mExtraRoomParam?.savedMap
        val serviceLoader = ServiceLoader.load(LiveSDKWithUI.LPSaveInstanceListener::class.java)
        serviceLoader.forEach {
            if (it is LiveSDKWithUI.FlowBusinessListener) {
                mFlowBusinessListener = it
            }
            if (it is LiveSDKWithUI.LPSupportBackgroundAudio) {
                supportBackgroundAudio = it
            }
            it.initInstance(getContext(), savedMap)
        }
    }

    /**
     * Sends an empty room number when there is no bridge. The callback writes with setValue, so it
     * must come back on the main thread.
     */
    fun updateCoinCount() {
        mFlowBusinessListener?.getStudentCoinCount(mClassRoomBridge?.getRoomNumber()
            ?: "", userNumber, false, object : LiveSDKWithUI.StudentCoinCountGetListener {
            override fun onStudentCoinCountGet(count: Int) {
                _coinCountLiveData.value = count
            }
        })
    }

    fun hideControlPanel() {
        mHideControlPanel.postValue(true)
    }

    /**
     * Flags 0 adjust without showing the system volume UI. The returned volume is read after any
     * adjustment.
     */
    fun adjustAndGetCurrentVolume(isLower: Boolean, needAdjust: Boolean): Int {
        if (needAdjust) adjustStreamVolume(isLower, 0)
        return audioManager.getStreamVolume(liveRoom?.audioType ?: AudioManager.STREAM_MUSIC)
    }


    /**
     * elapsedRealtime of the last accepted mark, 0 before the first one.
     */
    private var lastMarkedTime: Long = 0

    /**
     * The last accepted refresh time is kept in shared preferences under "refreshInterval", so the
     * limit holds across new view models. Seconds are truncated: 10999 ms gives 10 and is blocked,
     * 11000 ms gives 11 and is allowed. A clock set back gives a negative gap and is blocked. The
     * time is stored only when a refresh goes ahead.
     */
    fun performRefresh() {
        var lastRefreshTime = SharedPreferencesUtil.getInstance()
            .getLong(getContext(), "refreshInterval", 0)
        val currentTime = System.currentTimeMillis()
        val value = (currentTime - lastRefreshTime) / 1000
        if (lastRefreshTime != 0L && value <= 10) {
            val toast = ToastUtil.makeCustomToast(getContext(), "请不要频繁点击~", Toast.LENGTH_LONG)
            toast.show()
            VdsAgent.showToast(toast)
            LiveLog.record(TAG, "请不要频繁点击~")
        } else {
            SharedPreferencesUtil.getInstance()
                .putData(getContext(), "refreshInterval", currentTime)
            refresh()
        }
    }

    /**
     * checkCanAddMark records the time before the request is sent, so a failed save still uses up
     * the minute. The liveRoom!! reads follow a check that returns false when there is no room.
     */
    fun performAddMark() {
        if (!checkCanAddMark()) {
            return
        }
        val info = LPDotInfo()
        info.roomId = liveRoom!!.roomInfoData.getCurRoomId()
        info.title = getContext().resources?.getString(R.string.live_mark_option_custom)
        info.userNumber = liveRoom!!.currentUser.number
        info.titleType = "" + 0
        info.sessionId = mClassRoomBridge?.session
        // errNo 0 shows the success toast; any other value shows the failure toast.
        liveRoom!!.setLiveDotInfo(info).subscribe(object : LPErrorPrintSubscriber<LPShortResult<*>>() {
            override fun call(lpShortResult: LPShortResult<*>) {
                getContext().toastCenter(
                    if (lpShortResult.errNo == 0)
                        R.string.live_mark_save_dot_success
                    else
                        R.string.live_mark_save_dot_failed
                )
            }
        })
    }

    /**
     * Allows one mark per 60000 ms of elapsedRealtime and only while the class is started. Each
     * refusal explains itself in a centered toast.
     */
    private fun checkCanAddMark(): Boolean {
        var canMark = false
        if (isClassStarted()) {
            if (SystemClock.elapsedRealtime() - lastMarkedTime >= 1000 * 60) {
                lastMarkedTime = SystemClock.elapsedRealtime()
                canMark = true
            } else {
                getContext().toastCenter(R.string.live_mark_little_on_minute)
            }
        } else {
            getContext().toastCenter(R.string.live_mark_class_un_start)
        }
        return canMark
    }

    /**
     * True only when the class has started and cloud recording is on; false without a room.
     */
    fun isClassStarted(): Boolean {
        val liveRoom = this.liveRoom
        if (liveRoom != null) {
            val cloudRecordStart =
                liveRoom.cloudRecordStatus
            val classStarted = liveRoom.roomInfoData.isClassStarted()
            return classStarted and cloudRecordStart
        }
        return false
    }

    /**
     * Set through setOnChatStateListener; it receives only forbid-chat changes that onForbidChat
     * lets through for users other than teachers and assistants.
     */
    interface OnChatStateListener {
        fun onForbidChat(isForbid: Boolean, isForbidAll: Boolean)
    }

    private fun notifyMicStart(rollingType: Int, micId: String) {
        val model = LPMicrollActiveUserModel()
        model.microllId = micId
        model.rollingType = rollingType
        mMicLiveData.postValue(model)
    }

    /**
     * Fetches on the io scheduler and handles the result on the main thread. Success stores the
     * map in the room, and an error still posts the mic start, so the start is never lost. The
     * subscription is not kept, so it cannot be cancelled.
     */
    private fun requestGroupMap(rollingType: Int, micId: String) {
        liveRoom!!.requestGroupMap(mClassRoomBridge?.getRoomNumber())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<LPGroupMapModel> {
                liveRoom?.changeGroupMap(it)
                notifyMicStart(rollingType, micId)
            }, Consumer { notifyMicStart(rollingType, micId) })
    }

}
