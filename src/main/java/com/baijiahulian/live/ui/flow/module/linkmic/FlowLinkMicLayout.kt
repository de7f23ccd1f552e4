/*
 * Drives a link-mic panel made of a coin view, a waiting placeholder, a handle view for the user's
 * own controls and a list of media rows. startLinkMic gets a FlowLinkMicViewModel from the hosting
 * FragmentActivity, sizes the placeholder, creates the adapter on first use and seeds the members.
 * It then sets the event callback before calling addDisposables. Events arriving through
 * ILinkMicCallback become row inserts, removals and updates in LinkMicAdapter, and status changes
 * go to the handle view. Going up runs through permission, apply and success, which inserts the
 * user's own row; linkDown and endLinkMic detach media and stop publishing.
 */
package com.baijiahulian.live.ui.flow.module.linkmic

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.flow.business.LiveRoomViewModel
import com.baijiahulian.live.ui.flow.business.view.FlowCoinView
import com.baijiahulian.live.ui.flow.business.view.FlowPermissionConstant
import com.baijiahulian.live.ui.flow.module.linkmic.model.FlowLinkMicModel
import com.baijiahulian.live.ui.flow.util.ext.toastCenter
import com.baijiahulian.live.ui.flow.utils.ext.dp
import com.baijiahulian.live.ui.model.MicCoinAward
import com.valravia.android.zenberix.common.support.permission.IPermissionRequestCallBack
import com.valravia.android.zenberix.common.support.permission.PermissionsEntity
import com.valravia.android.zenberix.common.support.permission.RuntimePermissionManager
import com.valravia.android.zenberix.common.support.tracker.CoinType
import com.valravia.android.zenberix.common.support.tracker.LiveLog
import com.valravia.android.zenberix.common.support.tracker.Tracker4Flow
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.imodels.IMediaModel
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel

/**
 * Observes a Lifecycle through OnLifecycleEvent methods; of these, only the ON_DESTROY handler
 * does any work.
 */
class FlowLinkMicLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), LifecycleObserver {
    private val mFlowCoinView: FlowCoinView
    /**
     * Shown only while the adapter has no rows; changeEmptyState sets its visibility.
     */
    private val mFlowLinkMicWaitLL: View
    private val mLinkMicHandleView: FlowLinkMicHandleLayout
    private val mLinkMicRV: RecyclerView
    /**
     * Run when this layout or the list is tapped; also handed to the handle view in
     * setControlPanelCallback.
     */
    private var mControlPanelCallback: (() -> Unit)? = null

    init {
        setPadding(8.dp, 16.dp, 8.dp, 16.dp)
        setBackgroundColor(ContextCompat.getColor(context, R.color.flow_1B1A1A))
        // Inflating with this layout as the parent attaches the children to it, so each lookup
        // below searches this layout.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_flow_link_mic, this)
        mFlowCoinView = view.findViewById(R.id.flow_coin_view)
        mFlowLinkMicWaitLL = view.findViewById(R.id.flow_link_mic_wait_ll)
        mLinkMicHandleView = view.findViewById(R.id.flow_handle_view)
        mLinkMicRV = view.findViewById(R.id.link_mic_rv)
        mLinkMicRV.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Null until startLinkMic runs in a FragmentActivity; every use goes through a safe call, so
     * calls made before that do nothing.
     */
    private var mLinkViewModel: FlowLinkMicViewModel? = null
    /**
     * Created on the first startLinkMic and reused by later starts.
     */
    private var mAdapter: LinkMicAdapter? = null
    /**
     * Kept so the previous registration can be removed in initListeners and onDestroy.
     */
    private var mLifecycleCallbacks: ActivityLifecycleCallbacks? = null

    //开始上麦下麦
    fun startLinkMic(
        type: LPConstants.MicrollType,
        microllId: String?,
        activeUserListModel: MutableList<IMediaModel>?
    ) {
        // Only a FragmentActivity context binds the view models; otherwise the rest of the method
        // still runs, with any earlier view model or none.
        if (context is FragmentActivity) {
            mLinkViewModel =
                ViewModelProviders.of(context as FragmentActivity)[FlowLinkMicViewModel::class.java]
            // Taken from the same activity scope as the link view model, so both share the room
            // bridge.
            val roomViewModel =
                ViewModelProviders.of(context as FragmentActivity)[LiveRoomViewModel::class.java]
            //绑定房间桥接
            mLinkViewModel?.bindRoom(roomViewModel.mClassRoomBridge)
        }
        //计算排麦栏高度
        val layoutParams = mFlowLinkMicWaitLL.layoutParams
        // Video links get 88dp and any other type gets 70dp.
        layoutParams.height = (if (type == LPConstants.MicrollType.Video) 88 else 70).dp
        mFlowLinkMicWaitLL.layoutParams = layoutParams
        if (mAdapter == null) {
            mAdapter = LinkMicAdapter(context, mutableListOf())
            mLinkMicRV.adapter = mAdapter
            mAdapter?.setRecordVideoOnCallback {
                mLinkMicHandleView.setCameraStatus(it == true)
            }
            mLinkMicRV.addItemDecoration(object : RecyclerView.ItemDecoration() {})
        } else {
            // A repeat start keeps the existing adapter and only rebinds its rows.
            mAdapter?.notifyDataSetChanged()
        }
        //存储上麦信息
        mLinkViewModel?.initMember(
            activeUserListModel, type, microllId
        )
        // This runs on every start, and replaces the lifecycle callback set registered with the
        // application.
        initListeners()
        mLinkViewModel?.addDisposables()
        mLinkMicHandleView.onStartLinkMic()
        // Syncs the placeholder with the current row count.
        changeEmptyState()
        LiveLog.record(
            TAG,
            "startLinkMic:microllId-$microllId,type-${type.type},size-${activeUserListModel?.size}"
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Runs the same media teardown as endLinkMic, then removes the application callbacks
        // registered in initListeners.
        clearLinkMic()
        mLifecycleCallbacks?.let { (context as Activity).application.unregisterActivityLifecycleCallbacks(it) }
        mLifecycleCallbacks = null
    }

    /**
     * 下麦
     */
    fun endLinkMic() {
        context.toastCenter(R.string.flow_end_link)
        // Empties the list before teardown, so the placeholder logic sees no rows.
        mAdapter?.setDataList(mutableListOf())
        mLinkMicHandleView.clearHandWare()
        clearLinkMic()
        LiveLog.record(TAG, "endLinkMic")
    }

    //清除上/下麦
    private fun clearLinkMic() {
        // Video is detached only for video links, while audio is detached for both types.
        if (mLinkViewModel?.linkType == LPConstants.MicrollType.Video) {
            mLinkViewModel?.detachVideo()
        }
        mLinkViewModel?.detachAudio()
        mLinkViewModel?.mediaStopPublish()
        mLinkViewModel?.unSubscribe()
    }

    /**
     * Replaces the view model's callback on each call. It unregisters the earlier application
     * callbacks before registering new ones, so this layout keeps at most one set registered.
     */
    fun initListeners() {
        mLinkViewModel?.setLinkMicCallback(object : ILinkMicCallback {
            override fun mediaNew(mediaModel: IMediaModel) {
                // A user who already has a row (the own recording row) is updated, not added twice.
                if (mAdapter?.getTargetModel(mediaModel.user?.userId) != null) return mediaChange(mediaModel)
                // Appends a row for a user who has none yet.
                mAdapter?.notifyItemInsertedModel(mediaModel)
                changeEmptyState()
            }

            override fun mediaClose(mediaModel: IMediaModel) {
                // Drops the user's row and stops observing their volume.
                mAdapter?.notifyItemRemovedUser(mediaModel.user?.userId)
                mLinkViewModel?.handleVolumeObservable(mediaModel.user?.userId, false)
                changeEmptyState()
            }

            override fun initMediaList(allMediaList: List<IMediaModel>) {
                // Replaces every row with the full list from the view model.
                mAdapter?.setDataList(allMediaList)
                changeEmptyState()
            }

            override fun mediaChange(mediaModel: IMediaModel) {
                val userId = mediaModel.user?.userId
                // A user with no row falls back to mediaNew. The two methods never loop, because
                // mediaNew hands off only when a row exists and mediaChange only when none does.
                val originModel = mAdapter?.getTargetModel(userId) ?: return mediaNew(mediaModel)
                // Only the audio changed: the row keeps its video and just swaps the audio icon.
                if (tellOnlyAudioDiff(mediaModel, originModel)) {
                    originModel.audioOn = mediaModel.isAudioOn
                    // Updates the audio icon at the row's position in the layout manager instead
                    // of rebinding the whole row.
                    mAdapter?.changeAudioIcon(mLinkMicRV.layoutManager, mAdapter!!.getTargetPosition(userId), mediaModel.isAudioOn)
                    // Volume observation follows the new audio state.
                    mLinkViewModel?.handleVolumeObservable(userId, mediaModel.isAudioOn)
                } else {
                    // Any other difference rebinds the whole row.
                    mAdapter?.notifyItemChangedModel(mediaModel)
                }
            }

            override fun microllApply(applyModel: LPResRoomMicrollApplyModel) {
                // Runs for every apply answer, whatever the status.
                updateCoinCount()

                // The apply answer refreshes the coin count. It moves the status to applying unless
                // the user is already waiting for the link or linked, so an active link is never downgraded.
                if (mLinkMicHandleView.getLinkStatus() != LinkMicStatus.WAIT_LINK
                    && mLinkMicHandleView.getLinkStatus() != LinkMicStatus.LINK_SUCCESS
                ) {
                    mLinkMicHandleView.setLinkStatus(LinkMicStatus.LINK_IN_HANDING)
                    mLinkMicHandleView.setCountInLine(applyModel.order)
                    // The coins are shown only when the award callback fires.
                    mLinkViewModel?.goldCoinsIncrease(LinkMicState.STATE_APPLY.state) { award -> showCoin(LinkMicState.STATE_APPLY, award) }
                }
            }

            override fun microllOrderUpdate(orderUpdate: LPResRoomMicrollOrderUpdate) {
                // The queue position shown in the handle view.
                mLinkMicHandleView.setCountInLine(orderUpdate.order)
            }

            override fun microllSuccessNotice(pickModel: LPResRoomMicrollPickModel) {
                LiveLog.record(TAG, "microllSuccessNotice:studentNum-${pickModel.studentNum}")
            }

            override fun microllSuccess(pickModel: LPResRoomMicrollPickModel) {
                // Inserts the user's own row and sets the status to success, then requests the
                // coin award for going up.
                initRecordingView()
                mLinkViewModel?.goldCoinsIncrease(LinkMicState.STATE_UP.state) { award -> showCoin(LinkMicState.STATE_UP, award) }
            }

            override fun microllDown() {
                linkDown()
            }

            override fun microllChange(isAudioOn: Boolean, isVideoOn: Boolean) {
                // Applies to the current user's own row only.
                val userId = mLinkViewModel?.currentUser?.userId
                // Without an own row the change is ignored.
                val targetModel = mAdapter?.getTargetModel(userId) ?: return
                targetModel.audioOn = isAudioOn
                targetModel.videoOn = isVideoOn
                mAdapter?.notifyItemChangedUser(userId)
            }

            override fun updateVolume(userId: String?, volume: Int?) {
                mAdapter?.updateTargetVolume(mLinkMicRV.layoutManager, userId, volume)
            }

            override fun requestMicroll() {
                // The apply call and the status change happen only once permission is granted; on
                // refusal the status goes back to WAIT_HAND.
                requestPermissions {
                    mLinkViewModel?.requestMicrollApply(0)
                    mLinkMicHandleView.setLinkStatus(LinkMicStatus.LINK_IN_HANDING)
                }
            }

            override fun videoRenderComplete(userId: String?) {
                // Hides the row's loading state once its video has rendered.
                mAdapter?.dismissVideoLoading(mLinkMicRV.layoutManager, userId)
            }
        })
        //切换摄像头开关
        mLinkMicHandleView.setChangeCameraOnCallback {
            // Turning the camera off while audio is already off ends the link. For example,
            // audioOn false with it false calls linkDown, while audioOn true with it false only
            // rebinds the row.
            val userId = mLinkViewModel?.currentUser?.userId
            val targetModel = mAdapter?.getTargetModel(userId) ?: return@setChangeCameraOnCallback
            targetModel.videoOn = it
            if (!targetModel.audioOn && !it) {
                linkDown()
            } else {
                mAdapter?.notifyItemChangedUser(userId)
            }
        }
        // Unregisters the previous set first, so repeated starts don't stack registrations.
        mLifecycleCallbacks?.let { (context as Activity).application.unregisterActivityLifecycleCallbacks(it) }
        var callbacks = ActivityLifecycleCallbacks()
        callbacks.addOnAppEnterBackgroundListener(ActivityLifecycleCallbacks.OnAppBackgroundListener {
            // The flag is set on every backgrounding. While linked, an own row with audio off ends
            // the link; otherwise the row is rebound.
            mLinkViewModel?.isAppForBackground = true
            if (mLinkMicHandleView.getLinkStatus() == LinkMicStatus.LINK_SUCCESS) {
                val userId = mLinkViewModel?.currentUser?.userId
                val targetModel = mAdapter?.getTargetModel(userId)

                if (targetModel != null) {
                    if (!targetModel.audioOn) {
                        linkDown()
                    } else {
                        mAdapter?.notifyItemChangedUser(userId)
                    }
                }

            }
        })

        callbacks.addOnAppEnterForegroundListener(ActivityLifecycleCallbacks.OnAppForegroundListener {
            // Clears the flag and, while linked, rebinds the own row.
            mLinkViewModel?.isAppForBackground = false
            if (mLinkMicHandleView.getLinkStatus() == LinkMicStatus.LINK_SUCCESS) {
                val userId = mLinkViewModel?.currentUser?.userId
                mAdapter?.notifyItemChangedUser(userId)

            }
        })
        (context as Activity).application.registerActivityLifecycleCallbacks(callbacks)
        mLifecycleCallbacks = callbacks
        // A tap anywhere on this layout opens the control panel through the stored callback.
        setOnClickListener {
            mControlPanelCallback?.invoke()
        }
        // Touches on the list go to the list rather than this layout's click listener, so
        // ACTION_UP calls this layout's performClick; returning false leaves scrolling to the
        // list.
        mLinkMicRV.setOnTouchListener { v, event ->
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                performClick()
            }
            false
        }
    }

    //金币相关统计
    private fun reportCoinAppearInLink(linkState: LPConstants.MicrollType, state: LinkMicState, coinNumber: Int) {
        var type: CoinType
        // Each pairing of link type and state picks one coin type, and any other pairing gives
        // NONE; for example Video with STATE_UP gives VIDEO_LINK.
        type = if (linkState == LPConstants.MicrollType.Voice && state == LinkMicState.STATE_APPLY) {
            // 音频申请
            CoinType.AUDIO_APPLY
        } else if (linkState == LPConstants.MicrollType.Voice && state == LinkMicState.STATE_UP) {
            //  连麦后音频
            CoinType.AUDIO_LINK
        } else if ((linkState == LPConstants.MicrollType.Video && state == LinkMicState.STATE_APPLY)) {
            // 视频申请
            CoinType.VIDEO_APPLY
        } else if ((linkState == LPConstants.MicrollType.Video && state == LinkMicState.STATE_UP)) {
            // 连麦后视频
            CoinType.VIDEO_LINK
        } else {
            CoinType.NONE
        }
        // Sends the coin type's value and the count to the tracker.
        Tracker4Flow.reportCoinAppearInLink(type.type, coinNumber)
    }

    private fun showCoin(state: LinkMicState, award: MicCoinAward?) {
        // The coin animation starts even when the award or its count is null.
        mFlowCoinView.startAddAppear(award?.coinCount)
        // Without a view model the method returns here, so nothing is reported and the coin count
        // is not refreshed; a null count is reported as 0.
        reportCoinAppearInLink(mLinkViewModel?.linkType ?: return, state, award?.coinCount ?: 0)
        updateCoinCount()
    }

    fun tellOnlyAudioDiff(
        targetModel: IMediaModel?,
        originModel: FlowLinkMicModel
    ): Boolean {
        // True only when video state, avatar, id and name all match and the audio state differs.
        // For example, the same user with video on and audio going from off to on gives true, but
        // if video also changes it gives false.
        if (originModel.videoOn == (targetModel?.isVideoOn)
            && TextUtils.equals(originModel.avatar, targetModel?.user?.avatar)
            && TextUtils.equals(originModel.userId, targetModel?.user?.userId)
            && TextUtils.equals(originModel.userName, targetModel?.user?.name)
            && originModel.audioOn != (targetModel?.isAudioOn)
        ) {
            return true
        }
        return false
    }

    //金币数量更新
    private fun updateCoinCount() {
        // Outside a FragmentActivity the refresh is skipped.
        if (context is FragmentActivity) {
            val roomViewModel =
                ViewModelProviders.of(context as FragmentActivity)[LiveRoomViewModel::class.java]
            roomViewModel.updateCoinCount()
        }
    }

    //下麦操作
    private fun linkDown() {
        // A video link stops recording both audio and video, while a voice link only detaches
        // audio; publishing then stops in both cases.
        mLinkViewModel?.apply {
            if (linkType == LPConstants.MicrollType.Video) {
                setRecordingAudioVideo(false, false)
            } else {
                detachAudio()
            }
            mediaStopPublish()
            val userId = currentUser?.userId
            // The hint shows only when an own row was actually removed.
            if (mAdapter?.notifyItemRemovedUser(userId) == true) {
                showMicrophoneHint("连麦结束")
            }
            Tracker4Flow.reportLinkBreak(addReportMap())
            // Volume observation for the user is stopped after the break is reported.
            handleVolumeObservable(userId, false)
        }

        // Set even when no view model exists.
        mLinkMicHandleView.setLinkStatus(LinkMicStatus.WAIT_HAND)
        changeEmptyState()
        LiveLog.record(TAG, "linkDown")
    }

    //请求必要权限
    private fun requestPermissions(successCallback: (() -> Unit)?) {
        //如果是视频设置请求权限时候检验
        val isVideo = (mLinkViewModel?.linkType == LPConstants.MicrollType.Video)
        // Video links need camera and microphone, and voice links need only the microphone; the
        // request code and title follow the same choice.
        val permission =
            if (isVideo) arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO) else arrayOf(
                Manifest.permission.RECORD_AUDIO
            )
        val requestCode = if (isVideo) FlowPermissionConstant.CAMERA_RECORD_AUDIO_REQUEST_CODE else FlowPermissionConstant.RECORD_AUDIO_REQUEST_CODE
        val content = if (isVideo) "摄像头和麦克风权限" else "麦克风权限"

        // Declared before assignment so the callback built in its initializer can recycle the
        // manager after either outcome.
        var runtimePermissionManager: RuntimePermissionManager? = null
        runtimePermissionManager = RuntimePermissionManager.requestPermission(
            PermissionsEntity.PermissionBuild(
                permission,
                requestCode
            )
                .necessary(true)
                .title(content)
                //权限及格后回调
                .addRequestCallBack(object : IPermissionRequestCallBack {
                    override fun onPermissionGainedSuccess(i: Int) {
                        successCallback?.invoke()
                        runtimePermissionManager?.recycle(context)
                    }

                    override fun onPermissionGainedFailed(i: Int) {
                        context.toastCenter("连麦需要$content")
                        mLinkMicHandleView.setLinkStatus(LinkMicStatus.WAIT_HAND)
                        runtimePermissionManager?.recycle(context)
                    }
                })
                .build(),
            context
        )
    }

    //初始化录屏界面
    private fun initRecordingView() {
        // A RECORD row for the current user; if there is no current user, the row is inserted with
        // no name, id or avatar.
        val model = FlowLinkMicModel(LinkAdapterType.RECORD)
        val currentUser = mLinkViewModel?.currentUser
        currentUser?.let {
            model.userName = it.user.name
            model.userId = it.userId
            model.avatar = it.avatar
        }
        // Inserted at index 0, so the own row comes first.
        mAdapter?.notifyItemInsertedModel(model, 0)
        mLinkMicHandleView.setLinkStatus(LinkMicStatus.LINK_SUCCESS)

        mLinkViewModel?.let {
            // Voice links start publishing and attach audio right away, while video links do
            // neither here.
            if (it.linkType == LPConstants.MicrollType.Voice) {
                //音频直接进行连麦申请
                it.mediaPublish()
                it.attachAudio()
            }
            // The pick is sent with the success status for both link types.
            it.requestMicrollPick(LinkMicStatus.LINK_SUCCESS.status)
        }
        changeEmptyState()
    }

    fun setControlPanelCallback(callback: (() -> Unit)?) {
        mControlPanelCallback = callback
        mLinkMicHandleView.setControlPanelCallback(callback)
    }

    //改变连麦空状态
    private fun changeEmptyState() {
        // True only when an adapter exists and has no items; with no adapter, itemCount is null,
        // so the placeholder is hidden.
        val isEmpty = mAdapter?.itemCount == 0
        val visibility = if (isEmpty) View.VISIBLE else View.GONE
        mFlowLinkMicWaitLL.visibility = visibility
    }

    private fun checkSafeAction(): Boolean {
        return if (context is Activity) {
            val activity = context as Activity
            // True only for an Activity context on API 17 or later that is neither finishing nor
            // destroyed; isDestroyed needs API 17.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !(activity.isFinishing || activity.isDestroyed)
        } else {
            false
        }
    }

    companion object {
        /**
         * Tag for every LiveLog record made by this layout.
         */
        const val TAG = "Link_Mic_Tag"
    }

}
