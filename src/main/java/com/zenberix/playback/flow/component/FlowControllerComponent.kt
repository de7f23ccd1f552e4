/*
 * Drives the playback controller overlay: it inflates the panel, attaches top and bottom toolbars,
 * and turns taps, seek bar drags and horizontal screen swipes into play, pause, seek, speed and
 * menu requests. Player events flow the other way, through onPlayerEvent, into the time label, the
 * seek bar, the mark points and the knowledge view model. Both drag paths share
 * playProgressBeforeChanged and the preview view, so a drag always opens a thumbnail preview and
 * ends with dismissPreviewAndSeekTo. onCreateComponentView must run before onInitView, because the
 * lateinit panel and preview views it assigns are used there and later.
 */
package com.zenberix.playback.flow.component

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.baijiahulian.live.ui.flow.business.view.FlowPermissionConstant
import com.baijiahulian.live.ui.flow.util.ext.finish
import com.baijiahulian.live.ui.flow.util.ext.showDialogFragment
import com.baijiahulian.live.ui.flow.util.ext.toastCenter
import com.callaria.superclass.live.flow.event.FlowComponentEventKey
import com.valravia.android.zenberix.common.menu.more.MenuFactory
import com.valravia.android.zenberix.common.menu.more.MenuMoreDialog
import com.valravia.android.zenberix.common.support.controller.ControlPanel
import com.valravia.android.zenberix.common.support.permission.IPermissionRequestCallBack
import com.valravia.android.zenberix.common.support.permission.PermissionsEntity
import com.valravia.android.zenberix.common.support.permission.RuntimePermissionManager
import com.valravia.android.zenberix.common.support.tracker.LiveLog
import com.valravia.android.zenberix.common.support.tracker.ProgressDragType
import com.valravia.android.zenberix.common.support.tracker.Tracker4Flow
import com.zenberix.livecore.context.LPConstants
import com.zenberix.pbvm.models.CustomParams
import com.zenberix.playback.feedback.keyboardinput.PBKeyboardInputDotDialogFragment
import com.zenberix.playback.feedback.keyboardinput.PBKeyboardInputPresenter
import com.zenberix.playback.flow.feedback.MenuFeedbackImp
import com.zenberix.playback.flow.knowledge.KnowLedgeDialog
import com.zenberix.playback.flow.knowledge.KnowLedgeViewModel
import com.zenberix.playback.flow.speed.PlaySpeed
import com.zenberix.playback.flow.toolbar.PlaybackBottomToolbar
import com.zenberix.playback.flow.toolbar.PlaybackTopToolbar
import com.zenberix.playback.flow.widget.FlowSeekBar
import com.zenberix.playback.flow.widget.PlaybackPreviewView
import com.zenberix.playback.model.PBDotModel
import com.zenberix.playback.ui.R
import com.zenberix.playback.ui.component.controller.ControllerComponent
import com.zenberix.playback.ui.event.UIEventKey
import com.zenberix.playback.ui.listener.IComponent
import com.zenberix.playback.ui.listener.PBDotDeleteListener
import com.zenberix.playback.util.PBActionStatistics
import com.zenberix.wzzbvideoplayer.event.BundlePool
import com.zenberix.wzzbvideoplayer.player.PlayerStatus
import com.zenberix.wzzbvideoplayer.util.Utils
import java.io.Serializable
import kotlin.math.absoluteValue

open class FlowControllerComponent(context: Context, val component: IComponent) : ControllerComponent(context) {

    companion object {
        const val TAG = "FlowControllerComponent"
    }

    /**
     * Assigned in onCreateComponentView; every other member that touches the panel assumes that
     * has already happened.
     */
    private lateinit var mControllerPanel: ControlPanel
    lateinit var playbackTopToolbar: PlaybackTopToolbar
    private lateinit var playbackBottomToolbar: PlaybackBottomToolbar
    private lateinit var playbackPreView: PlaybackPreviewView
    private lateinit var playbackScreenshotPreview: ImageView
    /**
     * Cached by obtainTopToolbarActionListener so a repeated onInitView reuses the same listener
     * instead of building a new one.
     */
    private var topToolbarActionListener: PlaybackTopToolbar.ActionListener? = null
    private var bottomToolbarActionListener: PlaybackBottomToolbar.ActionListener? = null
    /**
     * Created at construction, so the context passed in must be a FragmentActivity or the cast
     * throws; the model is activity-scoped, so code that asks the same activity for it gets this
     * same instance.
     */
    val mKnowLedgeViewModel: KnowLedgeViewModel =
        ViewModelProviders.of(context as FragmentActivity).get(KnowLedgeViewModel::class.java)

    /**
     * Created lazily on the first clickMenu and then reused; until then saveKeyBoardInput does
     * nothing, because it calls through a null reference.
     */
    var mFeedBackImp: MenuFeedbackImp? = null

    override fun onCreateComponentView(context: Context): View {
        // Inflated with a null parent, so layout params from the root tag are not applied here.
        return LayoutInflater.from(context).inflate(R.layout.layout_flow_controller_component, null).also {
            mControllerPanel = it.findViewById(R.id.flow_controller_component_panel)
            playbackPreView = it.findViewById(R.id.flow_playback_preview)
            playbackScreenshotPreview = it.findViewById(R.id.flow_playback_screenshot_preview)
        }
    }

    val audioManager: AudioManager by lazy {
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Reports the maximum index of the music stream, the stream that volume gestures elsewhere
     * would scale against.
     */
    fun getMaxVolume(): Int {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }

    override fun onInitView() {
        // Order matters: the bottom toolbar must exist before its barrage status is broadcast, and
        // both toolbars must exist before setupControlPanel hands them to the panel.
        playbackBottomToolbar = PlaybackBottomToolbar(context).apply {
            setActionListener(bottomToolbarActionListener ?: obtainBottomToolbarActionListener())
        }
        notifyBarrageStatus(playbackBottomToolbar.getBarrageStatus().name)
        playbackTopToolbar = PlaybackTopToolbar(context).apply {
            setActionListener(topToolbarActionListener ?: obtainTopToolbarActionListener())
        }
        setupControlPanel()
        setupSeekBar(playbackBottomToolbar.getSeekBar())
    }

    override fun onViewMeasuredOver() {
        super.onViewMeasuredOver()
        // Every touch on the host component view is forwarded to the panel's gesture interceptor,
        // whose return value decides whether the touch is consumed.
        component.getView().setOnTouchListener { v, motionEvent ->
            mControllerPanel.registerGestureInterceptor(motionEvent, v)
        }
    }

    override fun initData() {
        super.initData()
        // Does nothing when there is no status getter or no custom info; the teacher mark list is
        // requested only when isShowMark is set.
        statusGetter?.getCustomInfo()?.apply {
            playbackTopToolbar.roomTitle = title
            if (isShowMark) {
                requestTeaDotList()
            }
            updateCoinCount(this)
        }
    }

    private fun obtainTopToolbarActionListener(): PlaybackTopToolbar.ActionListener {
        return object : PlaybackTopToolbar.ActionListener {
            override fun onBackAction() {
                Tracker4Flow.clickBack()
                // An activity goes through its normal back handling; any other context falls back
                // to the finish extension.
                if (context is FragmentActivity) {
                    (context as FragmentActivity).onBackPressed()
                } else {
                    (context).finish()
                }
            }

            override fun onMoreToolsAction() {
                clickMenu()
            }

            override fun onKnowledgePointAction() {
                mControllerPanel.hidePanel()
                Tracker4Flow.clickKnowledge()
                context.showDialogFragment(KnowLedgeDialog(), "KnowLedgeDialog")
            }

        }.also {
            topToolbarActionListener = it
        }
    }

    private fun clickMenu() {
        Tracker4Flow.clickMore()
        mControllerPanel.hidePanel()
        // The same feedback implementation is kept across menu openings, so input saved through it
        // survives between dialogs.
        if (mFeedBackImp == null) {
            mFeedBackImp = MenuFeedbackImp(statusGetter, this)
        }
        val menuMoreFragment = MenuMoreDialog(mFeedBackImp!!)
        // The bundle becomes the dialog arguments before the share flags are written; since it is
        // the same Bundle object, those later puts still reach the dialog.
        val bundle = Bundle()
        bundle.putSerializable("extra_share_info", getShareInfo())
        menuMoreFragment.arguments = bundle
        getCurrentParam()?.let {
            bundle.putBoolean("menu_share", it.isShowShare)
            bundle.putBoolean("projection_screen", it.isShowAirPlay)
            // These flags are also written to MenuFactory statics, so they stay set after this
            // dialog closes until the next menu opening overwrites them.
            MenuFactory.isSupportShare = it.isShowShare
            MenuFactory.isSupportAirPlay = it.isShowAirPlay
        }
        context.showDialogFragment(menuMoreFragment, MenuMoreDialog.TAG)
    }

    open fun getShareInfo(): Serializable? {
        return null
    }

    override fun onComponentEvent(eventCode: Int, bundle: Bundle?) {
        when (eventCode) {
            // back
            UIEventKey.CUSTOM_CODE_REQUEST_EXIT -> Tracker4Flow.clickBack()
            // replay
            UIEventKey.CUSTOM_CODE_REQUEST_PLAY_GT_SELECT -> Tracker4Flow.clickRePlay()
            // full screen chat view
            UIEventKey.FLOW_CODE_CHAT_STATUS -> {
                // A true before_chat_status only changes the chat button visibility; otherwise the
                // expanded state is applied and the panel lock receives true whenever chat_status
                // is not true, including when it is missing.
                if (bundle?.getBoolean("before_chat_status") == true) {
                    playbackBottomToolbar.setChatVis(bundle?.getBoolean("chat_status"))
                } else {
                    val status = bundle?.getBoolean("chat_status")
                    playbackBottomToolbar.setChatViewExpanded(status ?: false)
                    mControllerPanel.handleToolbarLock(status != true)
                }
            }
            // show more menu
            UIEventKey.CUSTOM_CODE_REQUEST_MORE -> {
                clickMenu()
            }
            // toggle controller
            UIEventKey.FLOW_CODE_CHAT_VIEW_CLICK -> {
                mControllerPanel.changePanel()
            }
            // show keyboard
            UIEventKey.CUSTOM_CODE_REQUEST_SETTING_FEED_BACK_INPUT -> {
                // The input type is cast without a null check, so this event expects a bundle
                // carrying an InputType under int_arg1.
                val inputType = bundle?.getSerializable("int_arg1") as LPConstants.InputType
                val msg = bundle.getString("int_arg2") ?: ""
                showFeedBackInput(inputType, msg)

            }
            // input changed
            UIEventKey.CUSTOM_CODE_REQUEST_SETTING_FEED_BACK_SAVE_INPUT -> {
                // Here a missing bundle or type is tolerated: the type becomes null and
                // saveKeyBoardInput then ignores it.
                val inputType = bundle?.getSerializable("int_arg1") as LPConstants.InputType?
                val msg = bundle?.getString("int_arg2") ?: ""
                saveKeyBoardInput(inputType, msg)
            }

        }
    }

    fun saveKeyBoardInput(inputType: LPConstants.InputType?, msg: String) {
        // Only the two feedback input types are saved; any other type, or null, is dropped.
        if (inputType == LPConstants.InputType.FeedBack_Phone) {
            mFeedBackImp?.saveInput(msg, inputType)
        } else if (inputType == LPConstants.InputType.FeedBack_More) {
            mFeedBackImp?.saveInput(msg, inputType)
        }
    }

    fun showFeedBackInput(inputType: LPConstants.InputType, msg: String) {
        // The presenter is built around the fragment and bound to it before the dialog is shown,
        // so the fragment has its presenter from its first lifecycle callback.
        val playbackKeyboardInputFragment = PBKeyboardInputDotDialogFragment()
        val playbackKeyboardPresenter = PBKeyboardInputPresenter(playbackKeyboardInputFragment)
        val bundle = Bundle()
        bundle.putSerializable(
            "input_type", inputType
        )
        bundle.putString("input_msg", msg)
        playbackKeyboardInputFragment.arguments = bundle
        bindVP(playbackKeyboardInputFragment, playbackKeyboardPresenter)
        showDialogFragment(context, playbackKeyboardInputFragment)
    }

    private fun obtainBottomToolbarActionListener(): PlaybackBottomToolbar.ActionListener {
        return BottomToolbarActionListener(this)
            .also {
                bottomToolbarActionListener = it
            }
    }

    private fun setupControlPanel() {
        mControllerPanel.setTopToolBar(playbackTopToolbar)
        mControllerPanel.setBottomToolbar(playbackBottomToolbar)
        mControllerPanel.onPanelDismiss {
            dismissVideoPreview()
        }
        mControllerPanel.setGestureActionListener(ControlPanelGestureListener(mControllerPanel, this))
        mControllerPanel.setHorizontalScrollListener(object : ControlPanel.HorizontalScrollListener {

            // Holds sub-unit seek progress between scroll callbacks; it lives in this listener
            // object, so it persists across gestures.
            private var totalScrolledProgress: Float = 0F

            override fun onScroll(x1: Float, x2: Float, distanceX: Float, totalGestureWidth: Int) {
                val seekBar = playbackBottomToolbar.getSeekBar()
                // Converts finger movement into seek bar units; for example max 600000, width 1000
                // and distanceX -5 adds 3000, so swiping right moves forward.
                totalScrolledProgress += seekBar.max.toFloat() / totalGestureWidth * (-distanceX)
                // Progress is applied only after the accumulated amount exceeds one unit; the
                // value is truncated and the remainder is then cleared.
                if (totalScrolledProgress.absoluteValue > 1) {
                    seekBar.progress += totalScrolledProgress.toInt()
                    totalScrolledProgress = 0F
                }
                showVideoPreview(seekBar.progress, seekBar.max)
            }

            override fun onStartScroll() {
                // Remembers where the swipe started so onStopScroll can report both the start and
                // the end position.
                playProgressBeforeChanged = playbackBottomToolbar.getSeekBar().progress
            }

            override fun onStopScroll() {
                val seekBar = playbackBottomToolbar.getSeekBar()
                Tracker4Flow.dragProgress(seekBar.progress, seekBar.max, ProgressDragType.SLID_SCREEN)
                // The seek happens only when the swipe ends; during the swipe only the seek bar
                // and preview move.
                dismissPreviewAndSeekTo(seekBar.progress)
                PBActionStatistics.getInstance().touchToSeekReport(seekBar.context, playProgressBeforeChanged, seekBar.progress)
                // Reset to -1 so the next drag starts from a clear value.
                playProgressBeforeChanged = -1
                notifyComponentEvent(FlowComponentEventKey.FLOW_SEEK_BAR_STOP_TRACKING_TOUCH, BundlePool.obtain())
            }
        })
    }

    fun playOrPause(play: Boolean, toWhat: String) {
        if (play) {
            PBActionStatistics.getInstance().clickToPlayReport(context)
            // The report is sent before the player request; BundlePool supplies the bundle both
            // requests carry.
            requestPlay(BundlePool.obtain())
        } else {
            PBActionStatistics.getInstance().clickToPauseReport(context)
            requestPause(BundlePool.obtain())
        }
        Tracker4Flow.clickPlay(play, toWhat)
    }

    fun notifyBarrageStatus(barrageStatus: String) {
        val bundle = Bundle().apply {
            putString("barrage_status", barrageStatus)
        }
        notifyComponentEvent(UIEventKey.FLOW_CODE_BARRAGE_CHANGE, bundle)
    }

    fun onPlaySpeedSelected(item: PlaySpeed) {
        // The toolbar label, the player rate and the speed broadcast all receive the same
        // speedValue.
        playbackBottomToolbar.playSpeed = item
        requestRate(BundlePool.obtain(item.speedValue))
        notifySpeed(item.speedValue)
    }

    private fun notifySpeed(speedValue: Float) {
        val bundle = Bundle().apply {
            putFloat("play_speed", speedValue)
        }
        notifyComponentEvent(UIEventKey.FLOW_CODE_PLAY_SPEED, bundle)
    }

    /**
     * Shared by the seek bar and the horizontal swipe; it is -1 whenever no drag is in progress.
     */
    private var playProgressBeforeChanged = -1

    private fun setupSeekBar(seekBar: FlowSeekBar) {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                seekBar.apply seekBar@{
                    // Preview only for user drags, so progress set by updateSeekBarProgress does
                    // not open a preview.
                    if (fromUser) {
                        showVideoPreview(this@seekBar.progress, this@seekBar.max)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Keeps the panel visible while the thumb is held; onStopTrackingTouch restarts
                // the hide timer.
                mControllerPanel.holdPanelShow()
                seekBar.apply seekBar@{
                    playProgressBeforeChanged = this@seekBar.progress
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mControllerPanel.resetHidePanelMessage()
                seekBar.apply seekBar@{
                    dismissPreviewAndSeekTo(this@seekBar.progress)
                    notifyComponentEvent(FlowComponentEventKey.FLOW_SEEK_BAR_STOP_TRACKING_TOUCH, BundlePool.obtain())
                    Tracker4Flow.dragProgress(this@seekBar.progress, this@seekBar.max, ProgressDragType.SEEK_BAR)
                    // Passes the start position captured in onStartTrackingTouch and the position
                    // where the thumb was released.
                    PBActionStatistics.getInstance().touchToSeekReport(this@FlowControllerComponent.context, playProgressBeforeChanged, this@seekBar.progress)
                    playProgressBeforeChanged = -1
                }
            }
        })
        seekBar.setMarkPointClickListener(object : FlowSeekBar.MarkPointClickListener {
            override fun onMarkPointClick(point: PBDotModel) {
                // A tap on a mark point goes straight to deletion.
                deleteMarkPoint(point)
            }

        })
    }

    private fun showVideoPreview(currentPos: Int, duration: Int) {
        var url = binarySearchPreviewUrl(currentPos)
        // With no matching snapshot, an empty URL is passed on, so the preview still shows the
        // position and duration.
        if (url == null) {
            url = ""
        }
        playbackPreView.showVideoPreview(url, currentPos, duration)
    }

    /**
     * The preview is hidden before the seek so it never stays up after the jump.
     */
    private fun dismissPreviewAndSeekTo(currentPos: Int) {
        dismissVideoPreview()
        seekTo(currentPos)
    }

    private fun dismissVideoPreview() {
        playbackPreView.dismiss()
    }

    override fun changeDNDStatus(isOpen: Boolean) {

    }

    fun addMarkPoint() {
        statusGetter?.apply {
            getCustomInfo()?.let {
                // The mark is recorded at the current player position before the upload, using
                // this fixed label.
                markDot("自定义", getCurrentPosition(), "0", 0)
                val entityType = it.entityType
                // An entity type of "2" uses the video id; every other type uses the entity
                // number, the same rule requestTeaDotList applies.
                val entityId = if ("2" == entityType) {
                    it.videoId
                } else {
                    it.entityNumber
                }
                Tracker4Flow.clickMark()
                asyncUploadDot(entityId, it.userNumber, entityType, it.sessionId)
            }
        }
    }

    fun deleteMarkPoint(markPoint: PBDotModel) {
        deletePoint(markPoint, object : PBDotDeleteListener {
            override fun deleteSuccess() {
                context.toastCenter(R.string.flow_playback_del_tag_success)
                // The mark is removed from the seek bar only after the delete succeeds, so a
                // failed delete leaves it visible.
                playbackBottomToolbar.getSeekBar().deleteMarkPoint(markPoint)
            }

            override fun deleteFailed() {
                LiveLog.record(TAG, "标记删除失败")
                context.toastCenter(R.string.flow_playback_del_tag_failed)
            }
        })
    }

    /**
     * 请求教师标记
     */
    private fun requestTeaDotList() {
        statusGetter?.apply {
            getCustomInfo()?.let { it ->
                val entityType = it.entityType
                // Same id selection as addMarkPoint: the video id for type "2", the entity number
                // otherwise.
                val entityId = if ("2" == entityType) {
                    it.videoId
                } else {
                    it.entityNumber
                }
                val sessionId = it.sessionId
                val map = HashMap<String, String>().also { map ->
                    map["entity_number"] = entityId
                    map["user_number"] = it.userNumber
                    // Any entity type other than "2" is sent as "1".
                    map["entity_type"] = if ("2" == entityType) "2" else "1"
                    map["session_id"] = sessionId
                    map["app_version"] = Utils.getAppVersion(context)

                    // The sub-room id is added only for non-"2" entities whose session id is
                    // neither "1" nor "2" and whose sub-room number is not blank.
                    if ("2" != entityType && "1" != sessionId
                        && "2" != sessionId
                        && !it.subRoomNumber.isNullOrBlank()
                    ) {
                        map["sub_room_id"] = it.subRoomNumber
                    }
                    map["is_zplan"] = if ("v3" == it.playBackVersion) "1" else "0"
                }
                getGTTeaDotList(map)
            }
        }
    }

    fun updateCoinCount() {
        // Goes through statusGetter without a null-safe call, unlike the other lookups in this
        // class.
        updateCoinCount(statusGetter.getCustomInfo())
    }

    /**
     * No-op hook; subclasses override it to show the coin count, and initData calls it with the
     * custom info.
     */
    open fun updateCoinCount(videoInfo: CustomParams?) {

    }


    override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {
        super.onPlayerEvent(eventCode, bundle)
        when (eventCode) {
            // playback progress
            -99019 -> {
                // A missing bundle yields position 0 and duration 0.
                val currentPosition = bundle?.getInt("int_arg1") ?: 0
                val duration = bundle?.getInt("int_arg2") ?: 0
                // Any iframe operation due at this position is forwarded as a custom event before
                // the time and seek bar are updated.
                checkIFrame(currentPosition)?.let {
                    requestCustomEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_IFRAME_OPERATION, BundlePool.obtain().apply {
                        putSerializable("serializable_data", it)
                    })
                }
                updateVideoTime(currentPosition, duration)
                updateSeekBarProgress(currentPosition, duration)
                mKnowLedgeViewModel.updateKnowledgePosition(currentPosition, duration)
            }
            // first frame
            -99055 -> requestCustomEvent(UIEventKey.CUSTOM_CODE_REQUEST_FIRST_FRAME, null)
            // seek complete
            -99014 -> {
                mKnowLedgeViewModel.onVideoSeekComplete(statusGetter.getCurrentPosition())
            }
            // player status changed
            -99031 -> {
                val status = bundle?.getSerializable("serializable_data")
                // Only started and paused change the play button; any other status leaves it as it
                // is.
                if (status == PlayerStatus.STATE_STARTED) {
                    playbackBottomToolbar?.updatePlayStatus(true)
                } else if (status == PlayerStatus.STATE_PAUSED) {
                    playbackBottomToolbar?.updatePlayStatus(false)
                }
            }
            // dot list ready
            UIEventKey.CUSTOM_CODE_DATA_RELOAD_OVER -> {
                // Redraws the mark points once the reloaded dot data is available.
                playbackBottomToolbar.getSeekBar().showPoint()
            }
        }
    }

    override fun onTakeSnapshotResult(bitmap: Bitmap?) {
        super.onTakeSnapshotResult(bitmap)
        // A null snapshot is reported to the user with a toast and nothing is shown.
        if (bitmap != null) {
            trySaveScreenshotWithAnimation(bitmap)
        } else {
            context.toastCenter(R.string.flow_screenshot_failed)
        }
    }

    private fun trySaveScreenshotWithAnimation(bitmap: Bitmap) {
        // Declared before assignment so the callbacks below can reach the manager and recycle it
        // once a result arrives.
        var permissionRequest: RuntimePermissionManager? = null
        permissionRequest = RuntimePermissionManager.requestPermission(
            PermissionsEntity.PermissionBuild(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                FlowPermissionConstant.WRITE_EXTERNAL_STORAGE_REQUEST_CODE
            )
                .necessary(true)
                .title("存储权限")
                .addRequestCallBack(object : IPermissionRequestCallBack {
                    override fun onPermissionGainedSuccess(requestCode: Int) {
                        // The preview is sized to 40 percent of the bitmap, for example 1920 by
                        // 1080 becomes 768 by 432.
                        playbackScreenshotPreview.layoutParams.width =
                            (bitmap.width * 0.4F).toInt()
                        playbackScreenshotPreview.layoutParams.height =
                            (bitmap.height * 0.4F).toInt()
                        playbackScreenshotPreview.requestLayout()
                        playbackScreenshotPreview.setImageBitmap(bitmap)
                        // Scales to full size over 400 ms, then shrinks to a tenth over another
                        // 400 ms.
                        playbackScreenshotPreview.animate().apply {
                            duration = 400
                            scaleX(1F)
                            scaleY(1F)
                            withEndAction {
                                playbackScreenshotPreview.animate().apply {
                                    duration = 400
                                    scaleX(0.1F)
                                    scaleY(0.1F)
                                }.start()
                            }
                        }.start()
                        // Recycled on both the success and the failure path, so the manager is
                        // released whichever result comes back.
                        permissionRequest?.recycle(context)
                    }

                    override fun onPermissionGainedFailed(requestCode: Int) {
                        context.toastCenter(R.string.flow_screenshot_failed)
                        permissionRequest?.recycle(context)
                    }
                })
                .build(), context
        )
    }

    override fun notifyStuDotList(stuDotList: List<PBDotModel>?) {
        super.notifyStuDotList(stuDotList)
        // A null list is ignored; otherwise the student marks are added to the seek bar.
        stuDotList?.let {
            playbackBottomToolbar.getSeekBar().addMarkPoint(it)
        }
    }

    /**
     * Returns the snapshot image URL for a progress value, or null when the prefix or index is
     * missing, a key is not numeric, or no key is found; the index must be sorted ascending by
     * numeric value.
     */
    fun binarySearchPreviewUrl(progress: Int): String? {
        statusGetter?.getCustomInfo()?.also {
            val snapshotPrefix = it.snapshotPrefix
            val snapshotIndex = it.snapshotIndex
            if (snapshotPrefix.isNullOrBlank() || snapshotIndex == null || snapshotIndex.isEmpty()) {
                return null
            }
            // binary search for the snapshot key following the given progress
            val key = run search@{
                try {
                    var keyMinIndex = 0
                    var keyMaxIndex = snapshotIndex.size - 1

                    // Progress below the first key clamps to the first key, and progress at or
                    // above the last clamps to the last. Neither case enters the loop.
                    if (progress < snapshotIndex[0].toInt()) {
                        return@search snapshotIndex[0]
                    }
                    if (progress >= snapshotIndex[keyMaxIndex].toInt()) {
                        return@search snapshotIndex[keyMaxIndex]
                    }

                    while (keyMinIndex < keyMaxIndex) {
                        // The midpoint narrows toward the bracket where the key at keyCurrentIndex
                        // is at or below the progress and the next key is above it; that next key
                        // is returned.
                        val keyCurrentIndex = (keyMinIndex + keyMaxIndex) / 2
                        val keyCurrent = snapshotIndex[keyCurrentIndex]
                        // A progress equal to a key, such as 10 in the example above, selects the
                        // following key, "20".
                        if (progress >= keyCurrent.toInt() && progress < snapshotIndex[keyCurrentIndex + 1].toInt()) {
                            return@search snapshotIndex[keyCurrentIndex + 1]
                        }
                        if (progress < snapshotIndex[keyCurrentIndex].toInt()) {
                            // The upper bound only moves to a key above the progress, so progress
                            // always stays below the key at keyMaxIndex.
                            keyMaxIndex = keyCurrentIndex
                        } else if (keyCurrentIndex == keyMaxIndex - 1) {
                            return@search ""
                        } else {
                            keyMinIndex = keyCurrentIndex
                        }
                    }
                    ""
                } catch (e: NumberFormatException) {
                    ""
                }
            }
            return if (key.isBlank()) {
                null
            } else {
                // The chosen key is joined to the prefix with a jpg suffix and a crop query of 960
                // by 720.
                snapshotPrefix + key + ".jpg?x-oss-process=image/crop,x_0,y_0,w_960,h_720"
            }
        }
        return null
    }

    private fun updateVideoTime(currentPosition: Int, duration: Int) {
        playbackBottomToolbar?.updateVideoTime(currentPosition, duration)
    }

    private fun updateSeekBarProgress(currentPosition: Int, duration: Int) {
        // While a swipe is moving the seek bar, player updates are ignored so they do not fight
        // with the gesture.
        if (mControllerPanel.isHorizontalScrolling()) {
            return
        }
        val seekBar = playbackBottomToolbar?.getSeekBar()
        // Also skipped while the seek bar is pressed, so a thumb drag is not pulled back to the
        // playing position.
        if (seekBar?.isPressed?.not() == true) {
            seekBar?.max = duration
            seekBar?.progress = currentPosition
        }
    }
}
