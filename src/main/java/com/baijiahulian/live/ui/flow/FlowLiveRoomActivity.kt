/*
 * Hosts a live classroom screen and also serves as its LiveRoomViewDelegate, supplying player
 * views, the log view and the activity itself to the business layer. onCreate sets window flags
 * before super.onCreate, parses the intent, builds the router bridge, initialises the view model
 * and then enters the room. It then observes the view model's LiveData to swap the decorator,
 * loading and error fragments and to show kick-out or login-conflict dialogs. The view model is
 * registered as a lifecycle observer at the end of onCreate and removed in onDestroy. Every exit
 * path goes through finish, which may defer to a global exit listener before superFinish mutes
 * playback and closes audio and video.
 */
package com.baijiahulian.live.ui.flow

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.error.ErrorFragment
import com.baijiahulian.live.ui.flow.business.ClassRoomExtra
import com.baijiahulian.live.ui.flow.business.FlowFragment
import com.baijiahulian.live.ui.flow.business.LiveRoomBizDelegate
import com.baijiahulian.live.ui.flow.business.LiveRoomRouterBridge
import com.baijiahulian.live.ui.flow.business.LiveRoomViewDelegate
import com.baijiahulian.live.ui.flow.business.LiveRoomViewModel
import com.baijiahulian.live.ui.flow.util.ext.addOrReplaceFragment
import com.baijiahulian.live.ui.flow.util.ext.getSafeColor
import com.baijiahulian.live.ui.flow.util.ext.removeFragment
import com.baijiahulian.live.ui.loading.LoadingFragment
import com.baijiahulian.live.ui.loading.LoadingPresenter
import com.baijiahulian.live.ui.newlive.widget.LoginConflictDialog
import com.valravia.android.zenberix.common.menu.disturb.DisturbViewModel
import com.valravia.android.zenberix.common.menu.eye.LiveEyeCareView
import com.valravia.android.zenberix.common.support.network.NetworkState
import com.valravia.android.zenberix.common.support.tracker.LiveLog
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.wrapper.impl.LPPlayerView
import com.zenberix.livecore.wrapper.util.ComputeLayoutUtil

class FlowLiveRoomActivity : AppCompatActivity(), LiveRoomViewDelegate {
    companion object {
        const val TAG = "FlowLiveRoomActivity"
    }

    /**
     * Assigned in onCreate before the view model is initialised, and later handed to error
     * fragments as their router listener, so it must not be read before onCreate runs.
     */
    private lateinit var mClassRoomBridge: LiveRoomRouterBridge

    private val mDecoratorFragment: FlowFragment by lazy { FlowFragment() }
    /**
     * Resolved on the first attachPlayer or detachPlayer call rather than at construction, then
     * cached, so later calls keep using the container the fragment exposed at that moment.
     */
    private val mVideoDisplayContainer: FrameLayout by lazy {
        mDecoratorFragment.videoDisplayContainer
    }
    private val mLiveEyeCareView: LiveEyeCareView by lazy {
        findViewById<LiveEyeCareView>(R.id.activity_live_class_room_eyecare_view)
    }
    /**
     * ViewModelProviders scopes this to the activity, so the same instance survives configuration
     * changes and is shared with the bridge built in onCreate.
     */
    private val mClassRoomViewModel: LiveRoomViewModel by lazy {
        ViewModelProviders.of(this).get(LiveRoomViewModel::class.java)
    }
    private val mDNDViewModel: DisturbViewModel by lazy {
        ViewModelProviders.of(this).get(DisturbViewModel::class.java)
    }
    /**
     * Inflated once with no parent, so no parent layout params are applied; getLogView always
     * returns this same instance.
     */
    private val mLogView: ConstraintLayout by lazy {
         LayoutInflater.from(this).inflate(R.layout.live_new_log_layout,null) as ConstraintLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so the flags are already on the window
        // when its content is created.
        setWindowFlag()
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_live_class_room)
        // finish is passed as the callback to parse, so a parse failure can close the activity
        // before the room is set up.
        val extra = ClassRoomExtra().parse(intent) {
            finish()
        }
        // action handle
        mClassRoomBridge = LiveRoomRouterBridge(mClassRoomViewModel, this)
        // isInMultiWindowMode exists only from API 24; older devices are treated as never being in
        // split screen.
        val isMultiWindow = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isInMultiWindowMode()
        } else {
            false
        }

        // init must come before enter, and both rely on the bridge built just above.
        mClassRoomViewModel.init(mClassRoomBridge, isMultiWindow, extra)
        mLiveEyeCareView.openOrShowNotice()
        mClassRoomViewModel.enter()

        // live data bus
        //fragment显示和加载
        mClassRoomViewModel.mDecoratorFragmentLiveData.observe(this, Observer {
            Log.e("FlowLiveRoomActivity", "mDecoratorLiveData addFragmentIfNotExist")
            // Every emission re-adds the same cached decorator instance under its class-name tag.
            addOrReplaceFragment(
                mDecoratorFragment,
                R.id.activity_live_class_room_decorator_container, mDecoratorFragment.javaClass.simpleName
            )
        })

        //课堂进入loading和错误页的显示
        mClassRoomViewModel.mLoadingFragmentLiveData.observe(this, Observer {
            // Any existing loading fragment is removed on every emission, so false hides it and
            // true always shows a freshly built one.
            removeFragment(LoadingFragment.TAG)
            if (it) {
                performShowLoadingFragment()
            }
        })

        // A null error is ignored, so no error page is added for it.
        mClassRoomViewModel.mRoomErrorFragmentLiveData.observe(this, Observer { lpError ->
            if (lpError == null) {
                return@Observer
            }
            performShowErrorFragment(lpError)
        })

        //课堂的全局错误处理
        mClassRoomViewModel.mErrorLiveData.observe(this, Observer { lpError ->
            when (lpError.code) {
                //被踢出课堂
                -21L -> {
                    // Codes other than the two handled here match no branch and are ignored by
                    // this observer.
                    performShowKickOutDialog(lpError.message)
                }
                //登录冲突
                -12L -> {
                    performShowLoginConflictDialog()
                }
            }
        })

        val state = NetworkState(this)
        // Each network state change is forwarded to showNetworkWarningDialog with this activity as
        // the host.
        state.observe(this, Observer { it.showNetworkWarningDialog(this) })

        // binding lifecycle
        lifecycle.addObserver(mClassRoomViewModel)
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, not just once, so the do-not-disturb state is refreshed
        // whenever the user returns.
        mDNDViewModel.set(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the addObserver at the end of onCreate, so the view model stops receiving this
        // activity's lifecycle events.
        lifecycle.removeObserver(mClassRoomViewModel)
    }

    override fun getActivityContext(): FlowLiveRoomActivity {
        return this
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LiveLog.record(TAG, "onRequestPermissionsResult")
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        if (isInMultiWindowMode) {
            // Warns that the layout may display incorrectly in split-screen mode; leaving that
            // mode shows nothing and is only logged.
            UIToastUtil.showToast(applicationContext, "分屏模式下，界面展示可能存在问题")
        }
        LiveLog.record(TAG, "onMultiWindowModeChanged${isInMultiWindowMode }")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> LiveLog.record(TAG, "Configuration.ORIENTATION_PORTRAIT")
            Configuration.ORIENTATION_LANDSCAPE -> LiveLog.record(TAG, "Configuration.ORIENTATION_LANDSCAPE")
            else -> LiveLog.record(TAG, "${newConfig.orientation}")
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Both volume keys are consumed and never reach the default handler. For example,
        // VOLUME_DOWN gives adjustStreamVolume(true, 5) and VOLUME_UP gives
        // adjustStreamVolume(false, 5).
        return if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            val oldStatus = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
            mClassRoomViewModel.adjustStreamVolume(oldStatus, 5)
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun getPlayerView(): LPPlayerView {
        LiveLog.record(TAG, "onGetPlayerView")
        // Each call builds a new player view; the caller is expected to place it, for example
        // through attachPlayer.
        val playerView = LPPlayerView(this)
        playerView.setZOrderMediaOverlay(false)
        playerView.setAspectRatio(LPConstants.LPAspectRatio.Fit)
        return playerView
    }

    override fun attachPlayer(playerView: View) {
        LiveLog.record(TAG, "attachPlayer")
        mVideoDisplayContainer.run {
            // Layout params are computed from the container's current measured size, so they
            // reflect the most recent layout pass rather than the final size.
            val model = ComputeLayoutUtil.computeMultiStreamLayoutParams(
                measuredWidth,
                measuredHeight,
                this@FlowLiveRoomActivity
            )
            // Clearing first keeps at most one player view in the container; -1 in both dimensions
            // is MATCH_PARENT.
            removeAllViews()
            addView(playerView, FrameLayout.LayoutParams(-1, -1))
            // The computed left and right params go to the view model, while the player itself
            // fills the whole container.
            mClassRoomViewModel.setPlayerLayoutParams(model.layoutParamsLeft, model.layoutParamsRight)
        }

    }

    override fun detachPlayer() {
        LiveLog.record(TAG, "detachPlayer(")
        mVideoDisplayContainer.run {
            removeAllViews()
        }
    }

    override fun showDebugBtn() {

    }

    override fun getLogView(): ConstraintLayout {
        return mLogView
    }

    override fun finish() {
        // When a listener is set, closing is delegated to it: exit closes the activity and cancel
        // leaves it open. This also covers the kick-out and login-conflict dialogs, which call
        // finish.
        if (LiveSDKWithUI.exitListener != null) {
            LiveSDKWithUI.exitListener.onRoomExit(this, object :LiveSDKWithUI.LPRoomExitCallback{
                override fun exit() {
                    superFinish()
                }

                override fun cancel() {

                }
            })
        } else {
            superFinish()
        }
    }

    private fun superFinish() {
        // Playback is muted and streams are closed before the activity finishes; the static
        // listener is cleared so a later finish closes directly.
        mClassRoomViewModel.liveRoom?.player?.mute()
        mClassRoomViewModel.mClassRoomBridge?.closeAllPlayingAV()
        LiveSDKWithUI.exitListener = null
        super.finish()
    }

    private fun performShowErrorFragment(lpError: LPError) {
        // The room error message becomes the body under a fixed title; the trailing 1 is passed
        // through unchanged.
        val errorFragment = ErrorFragment.newInstance(
            getString(R.string.live_override_error),
            lpError.message, 1
        )
        errorFragment.setRouterListener(mClassRoomBridge)
        addOrReplaceFragment(
                errorFragment, R.id.activity_live_class_room_state_container_fl, ErrorFragment.TAG
        )
    }

    private fun performShowKickOutDialog(message: String) {
        LiveLog.record(TAG, "show kick out dialog")
        // Built with no negative button and set not cancelable, so the confirm button, which
        // finishes the activity, is the only way out.
        AlertDialog.Builder(this@FlowLiveRoomActivity).run {
            setMessage(message)
            setPositiveButton(R.string.live_quiz_dialog_confirm) { dialog , i ->
                dialog.dismiss()
                finish()
            }
            create()
        }.apply {
            setCancelable(false)
            show()
            // AlertDialog creates its buttons only during show, so recolouring must come after
            // show().
            getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this@FlowLiveRoomActivity.getSafeColor(R.color.live_blue))
        }
    }

    private fun performShowLoginConflictDialog() {
        LiveLog.record(TAG, "show login conflict dialog")
        // Not cancelable, so confirming, which finishes the activity, is the only way to close it.
        val dialog = LoginConflictDialog(this)
        dialog.setContent(getString(R.string.live_login_conflict_content))
                .setTitle(getString(R.string.live_login_conflict_title))
                .setOkClickListener {
                    finish()
                }.setCancelable(false)
        dialog.show()
    }

    /**
     * Returns the fragment produced by also; the bundle turns the tech-support display off before
     * the fragment is added.
     */
    private fun performShowLoadingFragment() =
        newLoadingFragment(mClassRoomViewModel.mExtraClassRoom, mClassRoomViewModel).also {
            val bundle = Bundle()
            bundle.putBoolean("show_tech_support", false)
            it.arguments = bundle
            addOrReplaceFragment(
                it,
                R.id.activity_live_class_room_state_container_fl, LoadingFragment.TAG
            )
        }

    /**
     * With a null extra the fragment gets no presenter at all; otherwise the presenter receives
     * the room id, sign, partner id and user, along with the view model's router bridge.
     */
    private fun newLoadingFragment(extra: ClassRoomExtra?, classRoom: LiveRoomBizDelegate): Fragment {
        val fragment = LoadingFragment()
        if (extra != null) {
            val presenter = LoadingPresenter(
                fragment,
                extra.mExtraRoomId,
                extra.mExtraSign,
                extra.mExtraPartnerId,
                extra.mExtraUser
            )
            presenter.setRouter(classRoom.geLiveRoomRouterBridge())
            fragment.setPresenter(presenter)
        }
        return fragment
    }

    private fun setWindowFlag() {
        // Requests hardware acceleration for the window on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
        }
        // Keeps the screen awake for the whole session and lets the window extend past the screen
        // decor.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The immersive flags are set again every time the window regains focus, hiding the
        // navigation bar and status bar.
        if (hasFocus) {
            val option = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            window.decorView.systemUiVisibility = option
        }
    }
}
