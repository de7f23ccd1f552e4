/*
 * Runs the entry sequence before a live class. It can first ask the server for the room type, then
 * fetches check-in data and grouping data in turn, and plays their animations in its two child
 * views. It reports the screen to enter through enterViewTypeListener. Each network request is
 * paired with a one-second ticker that abandons the request after its timeout and moves on to the
 * next step or to the plain live room. Failed check-in and grouping requests retry up to five
 * attempts each. The listener, room and user properties are forwarded to both child views, and
 * release tears down the children, the subscriptions and the background music player.
 */
package com.baijiahulian.live.ui.teamwork.grouping

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.View
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.network.ILiveWebServer
import com.baijiahulian.live.ui.teamwork.base.GroupBaseView
import com.baijiahulian.live.ui.teamwork.tutorial.model.AvatarCheckInfoModel
import com.baijiahulian.live.ui.teamwork.tutorial.model.AvatarTeamInfoModel
import com.baijiahulian.live.ui.teamwork.util.EnterViewType
import com.valravia.android.zenberix_basesdk.util.RxUtils
import com.valravia.android.bjlog.BJLog
import com.zenberix.livecore.LiveSDK
import com.zenberix.livecore.utils.LPFileLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.IOException
import java.util.concurrent.TimeUnit

//入口处理view：签到、分组
class NavigationSelectorView : GroupBaseView {

    /**
     * A new player is created each time check-in processing starts; release stops and frees it.
     */
    var mMediaPlayer: MediaPlayer? = null

    //签到上报的action
    var checkInReportAction: String? = null

    companion object {
        //背景音乐
        const val allProgressBgMusic = "AllProgressBgMusic"
        //网络检测的默认请求时常
        const val netCheckDefaultTime: Long = 10
    }

    /**
     * Each request cancels the ticker held in disposeOfNetTimeOut before starting its own, so only
     * one timeout ticker is meant to be live at a time.
     */
    private var disposeOfGrouping: Disposable? = null
    private var disposeOfNetTimeOut: Disposable? = null
    private var disposeOfGetCheckInfo: Disposable? = null

    private lateinit var groupView: AvatarGroupingView
    private lateinit var checkInView: AvatarCheckInView

    /**
     * The last successful responses are kept so callers can read them after the flow moves on.
     */
    private var checkInParams: AvatarCheckInfoModel? = null
    private var groupingParams: AvatarTeamInfoModel? = null

    fun getCheckInParames(): AvatarCheckInfoModel? {
        return checkInParams
    }

    fun getGroupingParams(): AvatarTeamInfoModel? {
        return groupingParams
    }

    /**
     * These counters are never reset. Starting at 5, failures decrement them to 4, 3, 2 and 1 with
     * a retry each, and the fifth failure reaches 0 and gives up, so there are five attempts in
     * total.
     */
    private var groupingConnectFailedCount = 5
    private var checkInConnectFailedCount = 5

    private var disposableOfRoomType: Disposable? = null

    var checkInAddCoinListener: (() -> Unit)? = null

    /**
     * Returns null when no grouping response has arrived or the response has no userTeamInfoList.
     */
    fun getTeamworkId(): String? {
        groupingParams?.userTeamInfoList?.let {
            return it.teamNumber
        }
        return null
    }

    fun getTeamworkGroupId(): String? {
        groupingParams?.userTeamInfoList?.let {
            return it.legionNumber
        }
        return null
    }

    /**
     * The caller may assign this; otherwise getILiveServer creates it on first use.
     */
    lateinit var iLiveWebServer: ILiveWebServer

    var enterViewTypeListener: ((EnterViewType) -> Unit)? = null

    /**
     * These setters write through to checkInView and groupView, which are lateinit, so assigning
     * before initViews has run throws UninitializedPropertyAccessException.
     */
    override var exitListener: (() -> Unit)? = null
        set(value) {
            field = value
            checkInView.exitListener = value
            groupView.exitListener = value
        }
    override var errorListener: ((msg: String) -> Unit)? = null
        set(value) {
            field = value
            checkInView.errorListener = value
            groupView.errorListener = value
        }

    override var roomParams: LiveSDKWithUI.LPRoomParam? = null
        set(value) {
            field = value
            checkInView.roomParams = field
            groupView.roomParams = field
        }

    override var user: LiveSDKWithUI.LiveRoomUserModel? = null
        set(value) {
            field = value
            checkInView.user = field
            groupView.user = field
        }


    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Builds the server client from the application context and the SDK deploy type, but only when
     * none was assigned.
     */
    private fun getILiveServer(): ILiveWebServer {
        if (!this::iLiveWebServer.isInitialized) {
            iLiveWebServer = ILiveWebServer().apply {
                init(context.applicationContext, LiveSDK.getDeployType())
            }
        }
        return iLiveWebServer
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_avatar_live_room_process
    }

    /**
     * The child views must be looked up before the callbacks are wired and before any property
     * setter forwards to them.
     */
    override fun initViews() {
        checkInView = findViewById(R.id.avatar_live_room_check_in_view)
        checkInView.iLiveWebserver = getILiveServer()
        groupView = findViewById(R.id.avatar_live_room_group_view)
        initCallBack()
    }

    /**
     * Chains the stages: when the check-in view finishes, the grouping request starts, and when
     * the grouping view finishes, this view's own processEndListener is called.
     */
    private fun initCallBack() {
        checkInView.processEndListener = {
            //请求分组信息
            requestGroupingParams()
        }
        checkInView.checkInAddCoinListener = {
            checkInAddCoinListener?.invoke()
        }

        checkInView.checkInActionReportListener = {
            checkInReportAction = it
        }

        groupView.processEndListener = {
            //分组流程结束
            processEndListener?.invoke()
        }
    }

    /**
     * 入口
     * @param isRequestRoomType 是否先请求班级类型；为 false 时直接请求签到信息
     */
    fun start(isRequestRoomType: Boolean) {
        if (!isRequestRoomType) {
            requestCheckInParams()
        } else {
            //请求班级类型
            RxUtils.unSubscribe(disposeOfNetTimeOut)
            // The ticker starts before the request, so a server that never answers still ends in
            // the live room.
            startNetTimeOutCheck(RequestType.RoomType)
            disposableOfRoomType = getILiveServer().requestRoomType(roomParams?.roomId).subscribe({ result ->
                RxUtils.unSubscribe(disposeOfNetTimeOut)
                RxUtils.unSubscribe(disposableOfRoomType)
                // Only roomType 1 enters the check-in and grouping flow; any other value, like any
                // request error, goes to the plain live room.
                if (result.roomType == 1) {
                    //roomType 为 1 时走签到分组流程
                    requestCheckInParams()
                } else {
                    //其他课程直接进入普通房间
                    enterViewTypeListener?.invoke(EnterViewType.LIVE_ROOM_VIEW)
                }
                LPFileLog.d(NavigationSelectorView::class.java, "roomType=${result.roomType}")
                BJLog.d("classType", result.roomType.toString())
            }, {
                RxUtils.unSubscribe(disposeOfNetTimeOut)
                enterViewTypeListener?.invoke(EnterViewType.LIVE_ROOM_VIEW)
            })
        }
    }

    /**
     * 请求签到参数
     */
    private fun requestCheckInParams() {
        RxUtils.unSubscribe(disposeOfNetTimeOut)
        startNetTimeOutCheck(RequestType.CheckIn)
        disposeOfGetCheckInfo = getILiveServer().requestCheckInInfo(roomParams?.lPExtraInfo?.lessonNumber,
                roomParams?.bigRoomNumber,
                user?.getNumber())
                .subscribe({ checkInParams ->
                    RxUtils.unSubscribe(disposeOfNetTimeOut)
                    RxUtils.unSubscribe(disposeOfGetCheckInfo)
                    this@NavigationSelectorView.checkInParams = checkInParams
                    // The check-in animation runs only when both flags are non-zero. For example,
                    // isLate=1 with isCheckIn=0 skips straight to grouping. GROUPING_VIEW is
                    // announced first because both stages are shown inside this view.
                    if (checkInParams.isLate == 0 || checkInParams.isCheckIn == 0) {
                        requestGroupingParams()
                    } else {
                        enterViewTypeListener?.invoke(EnterViewType.GROUPING_VIEW)
                        processCheckIn(checkInParams)
                    }

                }, {
                    RxUtils.unSubscribe(disposeOfNetTimeOut)
                    // The failed subscription is disposed and the request is sent again at once,
                    // with no delay between attempts.
                    if (--checkInConnectFailedCount > 0) {
                        disposeOfGetCheckInfo?.dispose()
                        requestCheckInParams()
                    } else {
                        // After the last failed attempt, check-in is skipped but grouping is still
                        // tried.
                        requestGroupingParams()
                    }

                })
    }

    /**
     * 请求分组信息
     */
    private fun requestGroupingParams() {
        RxUtils.unSubscribe(disposeOfNetTimeOut)
        startNetTimeOutCheck(RequestType.Group)
        disposeOfGrouping = getILiveServer().requestAvatarTeamInfo(roomParams?.lPExtraInfo?.lessonNumber,
                roomParams?.bigRoomNumber,
                user?.getNumber()).subscribe({ groupingParams ->
            RxUtils.unSubscribe(disposeOfNetTimeOut)
            RxUtils.unSubscribe(disposeOfGrouping)
            this@NavigationSelectorView.groupingParams = groupingParams
            // Without the animation flag, the flow jumps directly to the teamwork screen and the
            // grouping view is never shown.
            if (groupingParams.isDisplayAnimation == 1) {
                enterViewTypeListener?.invoke(EnterViewType.GROUPING_VIEW)
                processGrouping(groupingParams)
            } else {
                enterViewTypeListener?.invoke(EnterViewType.TEAMWORK_VIEW)
            }

        }, {
            RxUtils.unSubscribe(disposeOfNetTimeOut)
            if (--groupingConnectFailedCount > 0) {
                disposeOfGrouping?.dispose()
                requestGroupingParams()
            } else {
                LPFileLog.d(NavigationSelectorView::class.java, "groupFailed")
                // Once grouping has failed five times, the user still gets into the class through
                // the plain live room.
                enterViewTypeListener?.invoke(EnterViewType.LIVE_ROOM_VIEW)
            }
        })
    }

    /**
     * Grouping follows only when the check-in view calls its processEndListener at the end of its
     * animation.
     */
    private fun processCheckIn(param: AvatarCheckInfoModel) {
        checkInView.visibility = View.VISIBLE
        checkInView.checkInStartAnimator(param)
        playAllProgressBgMusic()
    }

    private fun processGrouping(params: AvatarTeamInfoModel) {
        // Hides the check-in view so the grouping animation takes its place.
        checkInView.visibility = View.GONE
        groupView.visibility = View.VISIBLE
        groupView.groupingAnimator(params)
    }


    override fun release() {
        super.release()
        checkInView.release()
        groupView.release()
        RxUtils.unSubscribe(disposeOfGrouping)
        RxUtils.unSubscribe(disposeOfNetTimeOut)
        RxUtils.unSubscribe(disposableOfRoomType)
        RxUtils.unSubscribe(disposeOfGetCheckInfo)
        // stop throws IllegalStateException when the player was never prepared, for example after
        // an asset error; the finally block still releases it.
        try {
            mMediaPlayer?.stop()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } finally {
            mMediaPlayer?.release()
        }
    }

    private fun playAllProgressBgMusic() {
        mMediaPlayer = MediaPlayer()
        mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        val assetMg = resources.assets
        try {
            // The asset is stored inside the APK, so the player reads it through the descriptor's
            // start offset and length. The descriptor is closed right after setDataSource.
            assetMg.openFd("live_teamwork_all_progress_bg.mp3").run {
                mMediaPlayer?.setDataSource(fileDescriptor, startOffset, length)
                close()
            }
            // prepare is synchronous and blocks the calling thread until the file is ready to
            // play.
            mMediaPlayer?.prepare()
            mMediaPlayer?.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * 请求超时检测：netCheckDefaultTime 秒后仍未返回时按请求类型处理
     */
    private fun startNetTimeOutCheck(requestType: RequestType) {
        // interval emits 0, 1, 2 and so on once a second, starting one second after subscribing.
        // The value 10 therefore arrives about 11 seconds after the request began. Ticks are
        // delivered on the main thread.
        disposeOfNetTimeOut = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it == netCheckDefaultTime) {
                        when (requestType) {
                            RequestType.RoomType -> {
                                RxUtils.unSubscribe(disposableOfRoomType)
                                enterViewTypeListener?.invoke(EnterViewType.LIVE_ROOM_VIEW)
                            }
                            // A check-in timeout does not end the flow: it drops the check-in
                            // request and moves on to grouping, which starts its own ticker.
                            RequestType.CheckIn -> {
                                RxUtils.unSubscribe(disposeOfGetCheckInfo)
                                requestGroupingParams()
                            }
                            RequestType.Group -> {
                                RxUtils.unSubscribe(disposeOfGrouping)
                                enterViewTypeListener?.invoke(EnterViewType.LIVE_ROOM_VIEW)
                            }
                        }
                    }
                }, {

                })
    }

    /**
     * Tells the timeout ticker which request to abandon and which step follows.
     */
    enum class RequestType {
        RoomType,
        CheckIn,
        Group
    }
}
