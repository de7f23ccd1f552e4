/*
 * Hosts a study-room live session in a StudyRoomView. onCreate reads the room id, sign, name, user
 * and room param, either from the launching intent or from the saved bundle after recreation. It
 * then enters the room and wires service-loaded listeners and exit handling into the view. Pause,
 * resume, permission results and destroy are passed on to the view. Every exit goes through
 * finish, which either waits on the global LiveSDKWithUI.exitListener or tears down at once.
 */
package com.baijiahulian.live.ui.study.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.study.StudyRoomView
import com.baijiahulian.live.ui.study.base.LiveRoomBaseActivity
import com.baijiahulian.live.ui.study.listener.AutoExitListener
import com.zenberix.livecore.LiveSDK
import com.zenberix.livecore.context.LPConstants
import java.io.Serializable
import java.util.HashMap
import java.util.ServiceLoader

class StudyRoomActivity : LiveRoomBaseActivity() {

    private lateinit var studyRoomView: StudyRoomView
    private var name: String? = null
    private var roomId: Long? = null
    private var partnerId: String? = null
    private var sign: String? = null
    private var enterUser: LiveSDKWithUI.LiveRoomUserModel? = null
    private var roomParam: LiveSDKWithUI.LPRoomParam? = null

    private var businessListener: LiveSDKWithUI.LPBusinessListener? = null
    private var shareListener: LiveSDKWithUI.LPShareListener? = null
    /**
     * Keyed by listener interface class, so one service implementing both interfaces is stored
     * under both keys, and a later service of the same interface replaces the earlier entry.
     */
    private val saveInstanceListenerMap = HashMap<Any, LiveSDKWithUI.LPSaveInstanceListener>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // templateType is a global on LiveSDK: set before the view is built and the room entered.
        LiveSDK.templateType = LPConstants.ClassTemplateType.STUDY
        setContentView(R.layout.activity_study_room)

        // Must run before enterRoom and initViewListener, which both use the lateinit
        // studyRoomView.
        initViews()

        //解析参数
        if (savedInstanceState == null) {
            // A fresh launch reads intent extras, and recreation reads the same key names written
            // in onSaveInstanceState, so the keys in both places must stay in step. A missing
            // roomId extra yields -1.
            roomId = intent.getLongExtra("roomId", -1)
            sign = intent.getStringExtra("sign")
            name = intent.getStringExtra("name")
            enterUser = intent.getSerializableExtra("user") as LiveSDKWithUI.LiveRoomUserModel
            roomParam = intent.getSerializableExtra("room_param") as LiveSDKWithUI.LPRoomParam
        } else {
            name = savedInstanceState.getString("name")
            roomId = savedInstanceState.getLong("roomId", -1)
            sign = savedInstanceState.getString("sign")
            enterUser = savedInstanceState.getSerializable("user") as LiveSDKWithUI.LiveRoomUserModel
            roomParam = savedInstanceState.getSerializable("room_param") as LiveSDKWithUI.LPRoomParam
        }
        // partnerId is never saved on its own; it is derived again from roomParam on every create.
        partnerId = roomParam?.partnerId
        studyRoomView.enterRoom(roomId!!, sign!!, partnerId, enterUser!!, roomParam!!)
        // Listeners are loaded only after entering the room, so businessListener is first non-null
        // here, just before onStarted on the next line.
        initListener(roomParam?.savedMap)
        businessListener?.onStarted(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        studyRoomView.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun initListener(saveMap: HashMap<String?, Serializable?>?) {
        // ServiceLoader creates every LPSaveInstanceListener implementation registered on the
        // classpath. Each one gets initInstance with this activity and the saved map carried by
        // roomParam.
        val loaded = ServiceLoader.load(LiveSDKWithUI.LPSaveInstanceListener::class.java)
        for (listener in loaded) {
            if (listener is LiveSDKWithUI.LPBusinessListener) {
                saveInstanceListenerMap[LiveSDKWithUI.LPBusinessListener::class.java] = listener
                businessListener = listener
            }
            if (listener is LiveSDKWithUI.LPShareListener) {
                saveInstanceListenerMap[LiveSDKWithUI.LPShareListener::class.java] = listener
                shareListener = listener
            }
            listener.initInstance(this, saveMap)
        }

        // Runs after the loop so the view receives the last business and share listeners found.
        initViewListener()
    }

    override fun onPause() {
        super.onPause()
        studyRoomView.onPause()
    }

    override fun onResume() {
        super.onResume()

        studyRoomView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("name", name)
        // Written under the same keys onCreate reads back when the activity is recreated.
        outState.putLong("roomId", roomId!!)
        outState.putString("sign", sign)
        outState.putSerializable("user", enterUser)
        outState.putSerializable("room_param", roomParam)
    }

    private fun initViews() {
        studyRoomView = findViewById(R.id.activity_study_room_view)
    }

    private fun initViewListener() {
        studyRoomView.setExitListener {
            if (LiveSDKWithUI.exitListener != null) {
                finish()
            } else {
                // With no global exit listener, the user must confirm leaving. Confirming calls
                // finish, and cancelling only dismisses the dialog.
                val dialog = MaterialDialog.Builder(this@StudyRoomActivity)
                        .title(getString(R.string.live_exit_hint_title))
                        .content(getString(R.string.live_exit_hint_content))
                        .contentColor(ContextCompat.getColor(this@StudyRoomActivity, R.color.live_text_color_light))
                        .positiveColor(ContextCompat.getColor(this@StudyRoomActivity, R.color.live_blue))
                        .positiveText(getString(R.string.live_exit_hint_confirm))
                        .negativeColor(ContextCompat.getColor(this@StudyRoomActivity, R.color.live_text_color))
                        .negativeText(getString(R.string.live_cancel))
                        .onPositive { dialog, which ->
                            dialog.dismiss()
                            finish()
                        }
                        .onNegative { dialog, which -> dialog.dismiss() }
                        .build()
                val window = dialog.window
                // The dialog window is kept not focusable while the hidden-navigation flags are
                // applied and it is shown. The flag is cleared after show so the dialog can take
                // input.
                if (window != null){
                    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    adjustWindow(window)
                }
                dialog.show()
                window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
        }
        studyRoomView.setShareListener(shareListener)
        studyRoomView.setBusinessListener(businessListener)
        // The view-triggered auto exit calls finish, so it follows the same exit-listener path as
        // a user exit.
        studyRoomView.setAutoExitListener(object : AutoExitListener {
            override fun AutoExit() {
                finish()
            }
        });
    }

    /**
     * If a global exit listener is set, teardown waits until it calls exit(), and cancel() leaves
     * the activity open. Otherwise teardown runs at once. Both paths notify the business listener,
     * stop audio and video and clear static callbacks, in that order, before the real finish.
     */
    override fun finish() {
        if (LiveSDKWithUI.exitListener != null) {
            LiveSDKWithUI.exitListener.onRoomExit(this, object : LiveSDKWithUI.LPRoomExitCallback {
                override fun exit() {
                    if (businessListener != null) {
                        businessListener!!.onSuperFinish(this@StudyRoomActivity)
                    }
                    studyRoomView.closeAllPlayingAV()
                    clearStaticCallback()
                    super@StudyRoomActivity.finish()
                }

                override fun cancel() {

                }
            })
        } else {
            businessListener?.onSuperFinish(this)
            studyRoomView.closeAllPlayingAV()
            clearStaticCallback()
            super.finish()
        }
    }

    private fun clearStaticCallback() {
        // onDestroy is called on the business listener before it is dropped. Clearing the global
        // exitListener makes any later finish take the direct path.
        businessListener?.onDestroy()
        LiveSDKWithUI.exitListener = null
        businessListener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is released only after the base class has finished its own destroy.
        studyRoomView.release()
    }

    internal fun adjustWindow(window: Window) {
        val decor = window.decorView
        // Flags are ORed into the current visibility, so flags already set stay set. The layout
        // and fullscreen flags are added only on API 16 and above.
        var ui = decor.systemUiVisibility
        ui = ui or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            ui = ui or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            ui = ui or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            ui = ui or View.SYSTEM_UI_FLAG_FULLSCREEN
            ui = ui or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        decor.systemUiVisibility = ui
    }
}
