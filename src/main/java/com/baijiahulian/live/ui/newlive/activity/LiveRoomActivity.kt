/*
 * Hosts a live room screen whose room id, sign, name, user and room parameters come from the
 * launching intent or, after recreation, from the saved bundle; it closes at once if the id, user
 * or parameters are missing and otherwise asks the LiveRoomView to enter the room. Listener
 * providers found through ServiceLoader are sorted by interface into fields and then handed to the
 * view. The view reports exit, auto-switch and login-conflict events back through callbacks.
 * Lifecycle, permission and volume-key events are forwarded to the view. Leaving goes through
 * finish(), which may first ask LiveSDKWithUI.exitListener before it stops audio and video, clears
 * callbacks and closes.
 */
package com.baijiahulian.live.ui.newlive.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.newlive.LiveRoomView
import com.baijiahulian.live.ui.study.base.LiveRoomBaseActivity
import com.baijiahulian.live.ui.study.listener.OnExitListener
import com.valravia.android.zenberix.common.support.rock.LiveInjectRockManager
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.zenberix.livecore.context.LiveRoomImpl
import com.zenberix.livecore.launch.LaunchQueueExecuteProxy
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.utils.LPFileLog
import com.zenberix.livecore.utils.LPLogger
import java.io.Serializable
import java.util.HashMap
import java.util.ServiceLoader

class LiveRoomActivity : LiveRoomBaseActivity() {

    /**
     * Keyed by the listener interface class, so each interface has one entry and a later provider
     * matching the same interface overwrites the earlier one.
     */
    private val saveInstanceListenerMap = HashMap<Any, LiveSDKWithUI.LPSaveInstanceListener>()
    /**
     * Assigned in initViews, which onCreate runs before anything else touches the view; onKeyDown
     * checks isInitialized because key events can arrive before that.
     */
    private lateinit var liveRoomView: LiveRoomView
    private var name:String?=null
    private var partnerId: String? = null
    /**
     * Holds -1 when the room id was absent, which onCreate treats as invalid input.
     */
    private var roomId: Long? = null
    private var sign: String? = null
    private var enterUser: LiveSDKWithUI.LiveRoomUserModel? = null
    private var businessListener: LiveSDKWithUI.LPBusinessListener? = null
    private var shareListener: LiveSDKWithUI.LPShareListener? = null
    private var commonDataCallBackListener: LiveSDKWithUI.CommonDataCallBackListener? = null
    private var enterRoomConflictListener: LiveSDKWithUI.RoomEnterConflictListener? = null
    private var supportBackgroundAudio: LiveSDKWithUI.LPSupportBackgroundAudio? = null
    private var roomParam: LiveSDKWithUI.LPRoomParam? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stores the creation time in LiveRoomImpl.time and records it in LPHubbleManager.stepMap
        // under "step10" before any room work starts.
        LiveRoomImpl.time = System.currentTimeMillis()
        LPHubbleManager.stepMap.put("step10", LiveRoomImpl.time.toString())
        LPLogger.e("play_ana", LiveRoomImpl.time.toString() + " oncreate 0")

        // The layout must be inflated before initViews can find the live room view.
        setContentView(R.layout.activity_new_live_room)

        initViews()

        // A fresh launch reads the intent, and a recreated activity reads the same keys that
        // onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            // getLongExtra yields the -1 default when the extra is missing, which the check below
            // rejects.
            roomId = intent.getLongExtra("roomId", -1)
            sign = intent.getStringExtra("sign")
            name = intent.getStringExtra("name")
            enterUser = intent.getSerializableExtra("user") as LiveSDKWithUI.LiveRoomUserModel?
            roomParam = intent.getSerializableExtra("room_param") as LiveSDKWithUI.LPRoomParam?
        } else {
            name = savedInstanceState.getString("name")
            roomId = savedInstanceState.getLong("roomId", -1)
            sign = savedInstanceState.getString("sign")
            enterUser = savedInstanceState.getSerializable("user") as LiveSDKWithUI.LiveRoomUserModel?
            roomParam = savedInstanceState.getSerializable("room_param") as LiveSDKWithUI.LPRoomParam?
        }
        // Calls super.finish() rather than the override, so a launch with missing data skips the
        // exit listener and closeAllPlayingAV on a room that was never entered.
        if (roomId == -1L || enterUser == null || roomParam == null) {
            super.finish()
            return
        }
        partnerId = roomParam!!.partnerId
        // The room is entered before initListener runs, so the view only gets its listeners after
        // enterRoom has been called.
        liveRoomView!!.enterRoom(roomId!!, sign!!, partnerId, enterUser!!, roomParam!!)
        // The savedMap carried in the room parameters is passed to every provider's initInstance.
        initListener(roomParam?.savedMap)
        // businessListener is only set if some provider implemented LPBusinessListener, so
        // onStarted is skipped otherwise.
        businessListener?.onStarted(this)
        LPFileLog.d(LiveRoomActivity::class.java, "onCreate")

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        liveRoomView!!.onRequestPermissionsResult(requestCode, grantResults)
        LPFileLog.d(LiveRoomActivity::class.java, "onRequestPermissionsResult")
    }

    private fun initListener(saveMap: HashMap<String, Serializable>?) {

        // The when takes the first matching branch, so a provider that implements several of these
        // interfaces is only stored under the first one listed.
        ServiceLoader.load(LiveSDKWithUI.LPSaveInstanceListener::class.java).iterator().forEach {
            when (it) {
                is LiveSDKWithUI.LPBusinessListener -> {
                    saveInstanceListenerMap[LiveSDKWithUI.LPBusinessListener::class.java] = it
                    businessListener = it
                }
                is LiveSDKWithUI.LPShareListener -> {
                    saveInstanceListenerMap[LiveSDKWithUI.LPShareListener::class.java] = it
                    shareListener = it
                }
                is LiveSDKWithUI.CommonDataCallBackListener -> {
                    saveInstanceListenerMap[LiveSDKWithUI.CommonDataCallBackListener::class.java] = it
                    commonDataCallBackListener = it
                }
                is LiveSDKWithUI.RoomEnterConflictListener -> {
                    saveInstanceListenerMap[LiveSDKWithUI.RoomEnterConflictListener::class.java] = it
                    enterRoomConflictListener = it
                }
                is LiveSDKWithUI.LPSupportBackgroundAudio -> {
                    saveInstanceListenerMap[LiveSDKWithUI.LPSupportBackgroundAudio::class.java] = it
                    supportBackgroundAudio = it
                }
            }
            // Runs for every loaded provider, including ones that match none of the branches
            // above.
            it.initInstance(this@LiveRoomActivity, saveMap)
        }

        // Runs after the loop so the listener fields are filled before they are passed to the
        // view.
        initViewListener()

    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration?) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        // Warns the user that the screen may display incorrectly in split-screen mode; leaving
        // that mode shows nothing.
        if (isInMultiWindowMode) {
            UIToastUtil.showToast(applicationContext, "分屏模式下，界面展示可能存在问题")
        }
        LPFileLog.d(LiveRoomActivity::class.java, "onMultiWindowModeChanged" + if (isInMultiWindowMode) "true" else "false")
    }

    override fun onPause() {
        super.onPause()
        liveRoomView!!.onPause()
        LPFileLog.d(LiveRoomActivity::class.java, "onPause")
    }

    override fun onStop() {
        // The view is stopped before the base class runs its own onStop.
        liveRoomView!!.onStop()
        super.onStop()
        LPFileLog.d(LiveRoomActivity::class.java, "onStop")
    }

    override fun onResume() {
        super.onResume()
        liveRoomView!!.onResume()
        LPFileLog.d(LiveRoomActivity::class.java, "onResume")
        // Runs on every resume, so the orientation is checked again each time the screen returns
        // to the front.
        correctOrientation()
    }

    /**
     * rock矫正为横屛，会在onResume()中处理
     */
    private fun correctOrientation() {
        // 强制矫正时总是切到横屏，否则仅在开启矫正且当前为竖屏时切换
        val orientation = getResources().getConfiguration().orientation
        val isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT
        val force = LiveInjectRockManager.isCorrectOrientationForce
        val correct = LiveInjectRockManager.isCorrectOrientation
        LPFileLog.d(LiveRoomActivity::class.java, "isPortrait=$isPortrait;force=$force;correct=$correct")
        // For example, with force false and correct true, a portrait screen is switched to
        // landscape, while a landscape one gets no call.
        if (if (force) true else correct && isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("name", name)
        // roomId is never null once onCreate has run, but it may be -1 if onCreate finished early.
        outState.putLong("roomId", roomId!!)
        outState.putString("sign", sign)
        outState.putSerializable("user", enterUser)
        outState.putSerializable("room_param", roomParam)
    }

    private fun initViews() {
        liveRoomView = findViewById(R.id.activity_new_live_room_view)
    }

    private fun initViewListener() {
        liveRoomView!!.setExitListener(object : OnExitListener {
            // If an exitListener exists, finish() goes straight to it; otherwise the user must
            // confirm in a dialog first.
            override fun exit() {
                if (LiveSDKWithUI.exitListener != null)
                    finish()
                else {
                    val dialog = MaterialDialog.Builder(this@LiveRoomActivity)
                        .title(getString(R.string.live_exit_hint_title))
                        .content(getString(R.string.live_exit_hint_content))
                        .contentColor(ContextCompat.getColor(this@LiveRoomActivity, R.color.live_text_color_light))
                        .positiveColor(ContextCompat.getColor(this@LiveRoomActivity, R.color.live_blue))
                        .positiveText(getString(R.string.live_exit_hint_confirm))
                        .negativeColor(ContextCompat.getColor(this@LiveRoomActivity, R.color.live_text_color))
                        .negativeText(getString(R.string.live_cancel))
                        .onPositive { dialog, which ->
                            dialog.dismiss()
                            finish()
                        }
                        .onNegative { materialDialog, action -> materialDialog.dismiss() }
                        .build()
                    val window = dialog!!.window
                    if (window != null) {
                        // The dialog is shown without focus so that showing it does not reset the
                        // hidden navigation set by adjustWindow; focus is given back right after
                        // show so the buttons work.
                        window!!.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                        adjustWindow(window)
                    }
                    dialog!!.show()
                    window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                }
            }
        })
        liveRoomView!!.setBusinessListener(businessListener)
        liveRoomView!!.setShareListener(shareListener)
        liveRoomView!!.setCommonDataCallBackListener(commonDataCallBackListener)
        liveRoomView!!.setEnterRoomConflictListener(enterRoomConflictListener)
        liveRoomView!!.setSupportBackgroundAudio(supportBackgroundAudio)
        // Closes through super.finish(), skipping the exit listener, closeAllPlayingAV and
        // clearStaticCallback.
        liveRoomView!!.autoSwitchCallBack = {
            businessListener?.onSuperFinish(this@LiveRoomActivity)
            super@LiveRoomActivity.finish()
         }
        // A login conflict closes the room without asking exitListener.
        liveRoomView!!.loginConflictExitListener = {
            loginConflictExit()
        }
    }

    /**
     * With an exitListener set, closing waits for its exit() callback; cancel() does nothing, so
     * the room stays open.
     */
    override fun finish() {
        if (LiveSDKWithUI.exitListener != null) {
            LiveSDKWithUI.exitListener.onRoomExit(this, object : LiveSDKWithUI.LPRoomExitCallback {
                override fun exit() {
                    businessListener?.onSuperFinish(this@LiveRoomActivity)
                    liveRoomView!!.closeAllPlayingAV()
                    clearStaticCallback()
                    super@LiveRoomActivity.finish()
                }

                override fun cancel() {

                }
            })
        } else {
            businessListener?.onSuperFinish(this@LiveRoomActivity)
            liveRoomView!!.closeAllPlayingAV()
            clearStaticCallback()
            super.finish()
        }


    }

    /**
     * Clearing exitListener means later calls to finish take the direct branch, and clearing
     * businessListener makes later onSuperFinish calls no-ops.
     */
    private fun clearStaticCallback() {
        businessListener?.onDestroy();
        LiveSDKWithUI.exitListener = null
        businessListener = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Before the view is set, every key goes to the base class.
        if (this::liveRoomView.isInitialized) {
            try {
                // Only volume keys go to the view; if handling throws, false is returned and the
                // event is reported as not handled.
                return if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    liveRoomView!!.onKeyDown(keyCode, event)
                } else {
                    super.onKeyDown(keyCode, event)
                }
            } catch (e: Exception) {
            }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is released after the base onDestroy, followed by the launch queue proxy's
        // release.
        liveRoomView!!.release()
        LaunchQueueExecuteProxy.getInstance().releaseProxyQueue()
        LPFileLog.d(LiveRoomActivity::class.java, "onDestroy")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            LPFileLog.d(LiveRoomActivity::class.java, "Configuration.ORIENTATION_LANDSCAPE")
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LPFileLog.d(LiveRoomActivity::class.java, "Configuration.ORIENTATION_PORTRAIT")
        } else {
            LPFileLog.d(LiveRoomActivity::class.java, newConfig.orientation.toString() + "")
        }
    }

    internal fun adjustWindow(window: Window) {
        val decorView = window.decorView
        // The hide-navigation flag is added to the flags already set on the decor view rather than
        // replacing them.
        var uiOptions = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // From API 16 on, layout-stable and fullscreen flags are added so content is laid out
            // as if the system bars were hidden.
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * Repeats the teardown steps of finish's direct branch, but closes without consulting
     * exitListener even when one is set.
     */
    private fun loginConflictExit() {
        businessListener?.onSuperFinish(this@LiveRoomActivity)
        liveRoomView!!.closeAllPlayingAV()
        clearStaticCallback()
        super.finish()
    }

}
