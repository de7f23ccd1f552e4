/*
 * Runs a live classroom screen that swaps among a standard live-room view, a teamwork view, a
 * grouping selector view and a transport layout. onCreate reads the room identity from the intent,
 * or from the saved bundle after recreation, and loads service-provided listeners before
 * reloadView builds the first view. reloadView tears down the current room view, builds the next
 * one, and initViewListener hooks its callbacks so that later switches come from the views
 * themselves. The grouping view is built during the transport step and kept until the teamwork
 * view has taken its team ids and check-in action. Every exit path calls onSuperFinish on the
 * business listener, closes playing audio and video, clears the static callbacks and then
 * finishes.
 */
package com.baijiahulian.live.ui.teamwork

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.LiveSDKWithUI.CommonDataCallBackListener
import com.baijiahulian.live.ui.LiveSDKWithUI.LPBusinessListener
import com.baijiahulian.live.ui.LiveSDKWithUI.LPRoomExitCallback
import com.baijiahulian.live.ui.LiveSDKWithUI.LPRoomParam
import com.baijiahulian.live.ui.LiveSDKWithUI.LPSaveInstanceListener
import com.baijiahulian.live.ui.LiveSDKWithUI.LPShareListener
import com.baijiahulian.live.ui.LiveSDKWithUI.LPSupportBackgroundAudio
import com.baijiahulian.live.ui.LiveSDKWithUI.LiveRoomUserModel
import com.baijiahulian.live.ui.LiveSDKWithUI.RoomEnterConflictListener
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.network.ILiveWebServer
import com.baijiahulian.live.ui.newlive.activity.LiveRoomActivity
import com.baijiahulian.live.ui.study.listener.OnExitListener
import com.baijiahulian.live.ui.teamwork.grouping.NavigationSelectorView
import com.baijiahulian.live.ui.teamwork.tutorial.AvatarLiveRoomView
import com.baijiahulian.live.ui.teamwork.util.EnterViewType
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.zenberix.livecore.LiveSDK
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPSDKContextImpl
import com.zenberix.livecore.context.LiveRoomImpl
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.utils.LPFileLog
import com.zenberix.livecore.utils.LPLogger

import java.io.Serializable
import java.util.HashMap
import java.util.ServiceLoader

/**
 * State is kept in fields so that switching views reuses the same room identity and listeners;
 * onSaveInstanceState writes the identity back under the same keys that onCreate reads.
 */
class TeamworkActivity : AppCompatActivity() {

    /**
     * -1 marks a missing room id; getLongExtra returns it when the extra is absent, and onCreate
     * then finishes at once.
     */
    private var roomId: Long? = null
    private var sign: String? = null
    private var partnerId: String? = null
    private var name: String? = null
    /**
     * enterUser and roomParam must be non-null once onCreate passes its check, because reloadView
     * dereferences them with !!.
     */
    private var enterUser: LiveRoomUserModel? = null

    /**
     * These listener fields are filled by initListener from ServiceLoader providers; any type with
     * no provider stays null, and that null is handed to the views as is.
     */
    private var businessListener: LPBusinessListener? = null
    private var shareListener: LPShareListener? = null
    private var commonDataCallBackListener: CommonDataCallBackListener? = null
    private var enterRoomConflictListener: RoomEnterConflictListener? = null
    private var supportBackgroundAudio: LPSupportBackgroundAudio? = null
    private var roomParam: LPRoomParam? = null

    /**
     * Taken from the "enter_view_type" intent extra through EnterViewType.fromType, even after
     * recreation, because the saved bundle does not store it.
     */
    private var viewType = EnterViewType.LIVE_ROOM_VIEW

    /**
     * After reloadView, at most one of liveRoomView and teamworkView is non-null, because both are
     * released and cleared before a new view is built.
     */
    private var liveRoomView: AvatarLiveRoomView? = null
    /**
     * Outlives a reloadView so that GROUPING_VIEW can show it and TEAMWORK_VIEW can read its team
     * ids; it is cleared when a live room or teamwork room is entered.
     */
    private var avatarGroupingProcessView: NavigationSelectorView? = null
    private var teamworkView: TeamworkView? = null
    /**
     * Keyed by listener interface class, so a later provider of the same interface replaces an
     * earlier one, just as the matching field does.
     */
    private val saveInstanceListenerMap: MutableMap<Any, LPSaveInstanceListener?> = HashMap()

    /**
     * Created on first use and then shared with every view built, so all view switches talk to the
     * same server instance.
     */
    private val liveWebServer by lazy {
        ILiveWebServer().apply {
            init(applicationContext, LiveSDK.getDeployType())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Dropping the saved fragment state stops the framework from restoring fragments of the
        // old instance; reloadView rebuilds the UI from scratch instead.
        savedInstanceState?.remove(FRAGMENTS_TAG)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // The creation time goes into the static LiveRoomImpl.time and the "step10" entry before
        // super.onCreate runs.
        LiveRoomImpl.time = System.currentTimeMillis()
        LPHubbleManager.stepMap["step10"] = LiveRoomImpl.time.toString()
        LPLogger.e("play_ana", LiveRoomImpl.time.toString() + " oncreate 0")
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // On first launch the values come from intent extras; after recreation they come from
            // the keys written in onSaveInstanceState.
            roomId = intent.getLongExtra("roomId", -1)
            sign = intent.getStringExtra("sign")
            name = intent.getStringExtra("name")
            enterUser = intent.getSerializableExtra("user") as LiveRoomUserModel?
            roomParam = intent.getSerializableExtra("room_param") as LPRoomParam?
        } else {
            name = savedInstanceState.getString("name")
            roomId = savedInstanceState.getLong("roomId", -1)
            sign = savedInstanceState.getString("sign")
            enterUser = savedInstanceState.getSerializable("user") as LiveRoomUserModel?
            roomParam = savedInstanceState.getSerializable("room_param") as LPRoomParam?
        }
        // The plain super.finish is used here, so the exit listener and the view teardown in the
        // overridden finish are skipped; no view exists yet.
        if (roomId == -1L || enterUser == null || roomParam == null) {
            super@TeamworkActivity.finish()
            return
        }
        partnerId = roomParam?.partnerId
        // Must run before reloadView, because initViewListener passes these listener fields to
        // each new view.
        initListener(roomParam?.savedMap)
        if (businessListener != null) {
            businessListener!!.onStarted(this)
        }

        // The same static limit is set to 3 again in every onSwitchRoomListener before a switch.
        LPSDKContextImpl.teamworkSwitchLimit = 3

        val type = intent.getIntExtra("enter_view_type", 0)
        viewType = EnterViewType.fromType(type)
        reloadView(viewType)
    }

    /**
     * Runs each time the window gets focus again, because a dialog or another window may have
     * brought the system bars back.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Below KitKat only the window fullscreen flag is available; newer versions hide both
            // the status bar and the navigation bar in sticky immersive mode.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            } else {
                val uiOptions = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                window.decorView.systemUiVisibility = uiOptions
            }
        }
    }

    /**
     * Passed to NavigationSelectorView.start; it is true only until the first in-room switch, and
     * every switch handler sets it to false without ever setting it back.
     */
    private var isRequestRoomType = true

    /**
     * 切换view
     */
    private fun reloadView(viewType: EnterViewType) {

        // Releasing both room views first keeps only one of them alive, which onKeyDown depends on
        // when it picks a target for volume keys.
        if (liveRoomView != null) {
            liveRoomView!!.release()
            liveRoomView = null
        }

        if (teamworkView != null) {
            teamworkView!!.release()
            teamworkView = null
        }

        when (viewType) {
            EnterViewType.LIVE_ROOM_VIEW -> {

                avatarGroupingProcessView?.release()
                avatarGroupingProcessView = null

                // The template type is set before the view is built and enters the room.
                LiveSDK.templateType = LPConstants.ClassTemplateType.STANDARD

                liveRoomView = AvatarLiveRoomView(this)
                liveRoomView!!.liveWebServer = liveWebServer
                setContentView(liveRoomView!!)
                // A replace request routes through TRANSPORT_VIEW, which builds a new
                // NavigationSelectorView and passes isRequestRoomType as false.
                liveRoomView?.onTeamworkReplaceRoomListener = {
                    isRequestRoomType = false
                    reloadView(EnterViewType.TRANSPORT_VIEW)
                }
                liveRoomView?.enterRoom(
                    roomId!!,
                    sign!!,
                    partnerId,
                    enterUser!!,
                    roomParam!!
                )
            }

            EnterViewType.TEAMWORK_VIEW -> {
                // Released but not cleared yet, because its team id, group id and check-in action
                // are read below; it is cleared at the end of this branch.
                avatarGroupingProcessView?.release()

                //小班课合作视频
                LiveSDK.templateType = LPConstants.ClassTemplateType.TEAMWORK

                teamworkView = TeamworkView(this)
                teamworkView!!.liveWebServer = liveWebServer
                setContentView(teamworkView!!)
                teamworkView?.setOnTeamworkReplaceRoomListener {
                    isRequestRoomType = false
                    reloadView(EnterViewType.LIVE_ROOM_VIEW)
                }
                // When grouping ended through processEndListener, the grouping view is still set
                // and both ids are passed on; when no grouping view exists, both arguments are
                // null.
                teamworkView?.enterRoom(
                    roomId!!,
                    sign!!,
                    partnerId,
                    enterUser!!,
                    roomParam!!,
                    avatarGroupingProcessView?.getTeamworkId(),
                    avatarGroupingProcessView?.getTeamworkGroupId()
                )
                // The check-in action is forwarded only when the grouping view had one.
                val checkInReportAction = avatarGroupingProcessView?.checkInReportAction
                checkInReportAction?.let {
                    teamworkView?.setCheckInAction(checkInReportAction)
                }
                avatarGroupingProcessView = null
            }

            EnterViewType.GROUPING_VIEW -> {
                // Requires a grouping view built by an earlier TRANSPORT_VIEW; if none exists, the
                // !! throws.
                setContentView(avatarGroupingProcessView!!)
            }

            EnterViewType.TRANSPORT_VIEW -> {
                // The static transport layout is shown while startNavigationSelector builds the
                // grouping view off screen; the grouping view appears only when it asks for
                // GROUPING_VIEW through enterViewTypeListener.
                setContentView(R.layout.activity_avatar_transport_view)
                startNavigationSelector()
            }

            else -> {

            }
        }

        // Callbacks are hooked after the switch for whichever views now exist, so in
        // TRANSPORT_VIEW and GROUPING_VIEW the grouping view's handlers are set again.
        if (liveRoomView != null) initViewListener(liveRoomView!!)
        if (teamworkView != null) initViewListener(teamworkView!!)
        if (avatarGroupingProcessView != null) {
            initViewListener(avatarGroupingProcessView!!)
        }
    }

    /**
     * With a global exit listener, that listener decides: exit() tears down and finishes, and
     * cancel() leaves the room open. Without one, the teardown runs at once.
     */
    override fun finish() {
        if (LiveSDKWithUI.exitListener != null) {
            LiveSDKWithUI.exitListener?.onRoomExit(this, object : LPRoomExitCallback {
                override fun exit() {
                    if (businessListener != null) {
                        businessListener!!.onSuperFinish(this@TeamworkActivity)
                    }

                    liveRoomView?.closeAllPlayingAV()
                    teamworkView?.closeAllPlayingAV()
                    avatarGroupingProcessView?.release()

                    // Runs after onSuperFinish, because clearStaticCallback calls onDestroy and
                    // then sets businessListener to null.
                    clearStaticCallback()
                    // The superclass finish is called so that this override is not entered again.
                    super@TeamworkActivity.finish()
                }

                override fun cancel() {
                }
            })
        } else {
            if (businessListener != null) {
                businessListener!!.onSuperFinish(this)
            }
            liveRoomView?.closeAllPlayingAV()
            teamworkView?.closeAllPlayingAV()
            avatarGroupingProcessView?.release()

            clearStaticCallback()
            super.finish()
        }
    }

    /**
     * The static exit listener is cleared so that a later activity does not get this one's; with
     * businessListener set to null, later listener calls here do nothing.
     */
    private fun clearStaticCallback() {
        if (businessListener != null) {
            businessListener!!.onDestroy()
        }

        LiveSDKWithUI.exitListener = null
        businessListener = null
    }

    /**
     * 展示拓扑界面，分组同步
     */
    private fun startNavigationSelector() {
        // Any earlier grouping view is released first so that only one selector is running.
        avatarGroupingProcessView?.release()
        avatarGroupingProcessView = null

        avatarGroupingProcessView = NavigationSelectorView(this)
        avatarGroupingProcessView!!.iLiveWebServer = liveWebServer
        avatarGroupingProcessView!!.roomParams = roomParam
        avatarGroupingProcessView!!.user = enterUser
        // isRequestRoomType is true on first entry and false after any switch made from inside a
        // room.
        avatarGroupingProcessView!!.start(isRequestRoomType)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("name", name)
        // onCreate assigns roomId on both of its paths, so it is non-null by the time state is
        // saved.
        outState.putLong("roomId", roomId!!)
        outState.putString("sign", sign)
        outState.putSerializable("user", enterUser)
        outState.putSerializable("room_param", roomParam)
    }

    /**
     * Each provider is stored under the first interface it matches, in the order checked here; a
     * provider that implements several of them fills only one field. Every provider, whether
     * matched or not, gets initInstance with the saved map, which may be null.
     */
    private fun initListener(saveMap: HashMap<String, Serializable>?) {
        for (provider in ServiceLoader.load(
            LPSaveInstanceListener::class.java
        )) {
            if (provider is LPBusinessListener) {
                saveInstanceListenerMap[LPBusinessListener::class.java] = provider
                businessListener = provider
            } else if (provider is LPShareListener) {
                saveInstanceListenerMap[LPShareListener::class.java] = provider
                shareListener = provider
            } else if (provider is CommonDataCallBackListener) {
                saveInstanceListenerMap[CommonDataCallBackListener::class.java] = provider
                commonDataCallBackListener = provider
            } else if (provider is RoomEnterConflictListener) {
                saveInstanceListenerMap[RoomEnterConflictListener::class.java] = provider
                enterRoomConflictListener = provider
            } else if (provider is LPSupportBackgroundAudio) {
                saveInstanceListenerMap[LPSupportBackgroundAudio::class.java] = provider
                supportBackgroundAudio = provider
            }
            provider.initInstance(this, saveMap)
        }
    }

    /**
     * Handlers are set on the stored fields rather than on the argument; the argument only selects
     * the branch, and the callers always pass the stored field.
     */
    private fun initViewListener(view: View) {
        if (view is AvatarLiveRoomView) {
            if (liveRoomView != null) {
                // The back or exit action finishes directly when a global exit listener exists,
                // because finish then asks that listener; otherwise a confirmation dialog is
                // shown.
                liveRoomView!!.setExitListener(object : OnExitListener {
                    override fun exit() {
                        if (LiveSDKWithUI.exitListener != null) {
                            finish()
                        } else {
                            showExitDialog()
                        }
                    }
                })
                liveRoomView!!.setBusinessListener(businessListener)
                liveRoomView!!.setShareListener(shareListener)
                liveRoomView!!.setCommonDataCallBackListener(commonDataCallBackListener)
                liveRoomView!!.setEnterRoomConflictListener(enterRoomConflictListener)
                liveRoomView!!.setSupportBackgroundAudio(supportBackgroundAudio)
                // When waitingSpeak is true, the activity goes back through the transport and
                // grouping flow; when it is false, a fresh standard live room is built.
                liveRoomView!!.onSwitchRoomListener = { waitingSpeak ->
                    isRequestRoomType = false
                    LPSDKContextImpl.teamworkSwitchLimit = 3
                    if (waitingSpeak) {
                        reloadView(EnterViewType.TRANSPORT_VIEW)
                    } else {
                        reloadView(EnterViewType.LIVE_ROOM_VIEW)
                    }
                    LPFileLog.d(TeamworkActivity::class.java, "avatarLiveRoomSwitch=$waitingSpeak")
                }
                // Uses the default LIVE_ROOM_VIEW, so only the live-room view's audio and video
                // are closed.
                liveRoomView!!.loginConflictExitListener = {
                    loginConflictExit()
                }
            }
        } else if (view is TeamworkView) {
            if (null != teamworkView) {
                teamworkView!!.setExitListener(object : OnExitListener {
                    override fun exit() {
                        if (LiveSDKWithUI.exitListener != null) {
                            finish()
                        } else {
                            showExitDialog()
                        }
                    }
                })
                teamworkView!!.setBusinessListener(businessListener)
                teamworkView!!.setShareListener(shareListener)
                teamworkView!!.setCommonDataCallBackListener(commonDataCallBackListener)
                teamworkView!!.setEnterRoomConflictListener(enterRoomConflictListener)
                teamworkView!!.setSupportBackgroundAudio(supportBackgroundAudio)
                teamworkView!!.onSwitchRoomListener = { waitingSpeak ->
                    isRequestRoomType = false
                    LPSDKContextImpl.teamworkSwitchLimit = 3
                    if (waitingSpeak) {
                        reloadView(EnterViewType.TRANSPORT_VIEW)
                    } else {
                        reloadView(EnterViewType.LIVE_ROOM_VIEW)
                    }
                    LPFileLog.d(TeamworkActivity::class.java, "teamworkRoomSwitch=$waitingSpeak")
                }
                // Calls the activity's plain finish, so no exit-listener prompt, view teardown or
                // clearStaticCallback runs on this path.
                teamworkView!!.autoSwitchCallBack = {
                    if (businessListener != null) {
                        businessListener!!.onSuperFinish(this@TeamworkActivity)
                    }
                    super.finish()
                }
                // Passes TEAMWORK_VIEW so that the teamwork view's audio and video are closed.
                teamworkView!!.loginConflictExitListener = {
                    loginConflictExit(EnterViewType.TEAMWORK_VIEW)
                }
            }
        } else if (view is NavigationSelectorView) {
            if (avatarGroupingProcessView != null) {
                avatarGroupingProcessView!!.exitListener = {
                    /**
                     * 设置返回按钮的监听
                     */
                    if (LiveSDKWithUI.exitListener != null) {
                        finish()
                    } else {
                        showExitDialog()
                    }
                }
                // The grouping view can request any view type, and each one goes straight to
                // reloadView.
                avatarGroupingProcessView!!.enterViewTypeListener = {
                    /**
                     * 切换视图
                     */
                    reloadView(it)
                }
                avatarGroupingProcessView!!.errorListener = {
                    /**
                     * 错误回调
                     */
                }
                // The grouping view is still set when this runs, so the TEAMWORK_VIEW branch can
                // read its ids before clearing it.
                avatarGroupingProcessView!!.processEndListener = {
                    /**
                     * 分组结束
                     */
                    reloadView(EnterViewType.TEAMWORK_VIEW)
                }
                avatarGroupingProcessView!!.checkInAddCoinListener = {
                    /**
                     * 签到加币，刷新金币
                     */
                    if (businessListener != null) {
                        // Check-in coins change the user's balance, so the business listener is
                        // asked to refresh it.
                        businessListener!!.refreshSelfCoin()
                    }
                }
            }
        }
    }

    /**
     * Confirming the dialog calls the overridden finish; this dialog is shown only when no global
     * exit listener was set, so finish normally takes its direct teardown path.
     */
    private fun showExitDialog() {
        val dialog = MaterialDialog.Builder(this)
            .title(getString(R.string.live_exit_hint_title))
            .content(getString(R.string.live_exit_hint_content))
            .contentColor(ContextCompat.getColor(this, R.color.live_text_color_light))
            .positiveColor(ContextCompat.getColor(this, R.color.live_blue))
            .positiveText(getString(R.string.live_exit_hint_confirm))
            .negativeColor(ContextCompat.getColor(this, R.color.live_text_color))
            .negativeText(getString(R.string.live_cancel))
            .onPositive { dialog1: MaterialDialog, which: DialogAction ->
                dialog1.dismiss()
                finish()
            }
            .onNegative { dialog12: MaterialDialog, which: DialogAction ->
                dialog12.dismiss()
            }
            .build()
        val window = dialog.window
        if (window != null) {
            // The dialog window is made unfocusable until it is shown, so showing it does not
            // bring back the system bars that the activity's immersive flags hide.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            // The immersive flags are applied to the dialog's own decor view before it is shown.
            adjustWindow(window)
        }
        dialog.show()
        // The flag is cleared after showing so that the dialog can accept touches and keys.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * The new flags are combined with the existing visibility bits; the layout flags keep content
     * laid out as if the bars were hidden, so hiding them does not resize the dialog.
     */
    private fun adjustWindow(window: Window) {
        var uiOptions = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_FULLSCREEN
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        window.decorView.systemUiVisibility = uiOptions
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // During the transport and grouping steps no room view exists, so default key handling
        // applies.
        if (liveRoomView == null && teamworkView == null) return super.onKeyDown(keyCode, event)
        // Only volume keys go to the active room view. Any exception returns false, so the event
        // counts as not handled.
        return try {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // only one of the two views exists at a time
                if (liveRoomView != null) {
                    liveRoomView!!.onKeyDown(keyCode, event)
                } else {
                    teamworkView!!.onKeyDown(keyCode, event)
                }
            } else {
                super.onKeyDown(keyCode, event)
            }
        } catch (e: Exception) {
            false
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The live-room view receives only the request code and results, while the teamwork view
        // also receives the permission names.
        liveRoomView?.onRequestPermissionsResult(requestCode, grantResults)
        teamworkView?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        if (isInMultiWindowMode) {
            // Shows a toast on entering split-screen mode; leaving it only logs, under the
            // LiveRoomActivity class tag.
            UIToastUtil.showToast(this@TeamworkActivity, "分屏模式下，界面展示可能存在问题")
        }
        LPFileLog.d(
            LiveRoomActivity::class.java,
            "onMultiWindowModeChanged" + if (isInMultiWindowMode) "true" else "false"
        )
    }

    /**
     * Works like finish without an exit listener, but closes audio and video only for the given
     * view type and does not release the grouping view.
     */
    private fun loginConflictExit(viewType: EnterViewType = EnterViewType.LIVE_ROOM_VIEW) {
        if (businessListener != null) {
            businessListener!!.onSuperFinish(this)
        }

        when (viewType) {
            EnterViewType.LIVE_ROOM_VIEW -> {
                liveRoomView?.closeAllPlayingAV()
            }

            EnterViewType.TEAMWORK_VIEW -> {
                teamworkView?.closeAllPlayingAV()
            }

            else -> {}
        }

        clearStaticCallback()
        super.finish()
    }

    /**
     * An instance property initialized at construction, so it is already set when onCreate removes
     * this key.
     */
    private val FRAGMENTS_TAG = "android:support:fragments"

}
