/*
 * Routes live-room events for the group classroom to its child views and presenters. Network
 * changes, class start and end, teacher audio and publish actions, page switches, chat messages,
 * user updates and skin changes each arrive through an override or public method. Each one updates
 * chatView, controllerView, teammatesView, toolBoxView or the answer fragments, and often
 * globalPresenter as well. The views share state such as isCourseOver and curFragment. initPreLoad
 * must fill roomId and enterUser before the presenter uses them.
 */
package com.baijiahulian.live.ui.teamwork

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.baijiahulian.live.ui.chat.MessageSentFragment
import com.baijiahulian.live.ui.error.ErrorFragment
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.newlive.updownbell.UpDownBellView
import com.baijiahulian.live.ui.newlive.widget.AlarmClockContainer
import com.baijiahulian.live.ui.newlive.widget.AlarmClockView
import com.baijiahulian.live.ui.teamwork.controller.ControllerView
import com.baijiahulian.live.ui.teamwork.guide.GuideView
import com.baijiahulian.live.ui.teamwork.loading.LoadingView
import com.baijiahulian.live.ui.teamwork.notification.ClassAchievementView
import com.baijiahulian.live.ui.teamwork.teammates.TeammatesView
import com.baijiahulian.live.ui.teamwork.toolbox.ToolBoxView
import com.baijiahulian.live.ui.teamwork.tutorial.TeamworkBaseLiveRoomView
import com.baijiahulian.live.ui.teamwork.tutorial.chat.AvatarChatView
import com.baijiahulian.live.ui.teamwork.tutorial.microphone.TeamworkVoiceMicrophoneFragment
import com.baijiahulian.live.ui.utils.QueryPlus
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment
import com.valravia.android.zenberix_basesdk.flavor.ResFlavorManager
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.zenberix.livecore.LiveSDK
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPConstants.WaitType
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.listener.OnRoomTypeChangeListener
import com.zenberix.livecore.models.imodels.IUserModel

/**
 * 小组直播间Container主页面
 */
class TeamworkView(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : TeamworkBaseLiveRoomView(context, attributeSet, defStyleAttr), LifecycleObserver {
    /**
     * do off line，网络断开的时候，关闭聊天列表 & reset state
     */
    override fun doOffLine() {
        // Going offline pauses the chat and passes true to networkChange; doOnLine passes false
        // and leaves the chat as it is.
        chatView.doPause()
        controllerView.networkChange(true)
    }

    /**
     * do on line，网络连接的时候，开启聊天列表 & reset state
     */
    override fun doOnLine() {
        controllerView.networkChange(false)
    }

    /**
     * 开始上课
     */
    override fun doClassStart() {
        // The chat enters message mode before the controller shows the started state and hides
        // itself; clearing isCourseOver marks the course as running again after an earlier
        // classOver.
        chatView.enterMessageModel()
        controllerView.setTopClassIsStartState()
        controllerView.hideController()
        isCourseOver = false
    }

    /**
     * 重置聊天列表
     */
    private fun doClassReset() {
        // The list is cleared first, so the refetch with argument 0 rebuilds it instead of
        // appending to old entries.
        chatView.clearMessages()//clear messages
        chatView.getLastMessage(0)

        controllerView.reset()
    }

    override fun initPreLoad() {
        // Nothing happens without a preLoadListener. Its fields are copied here, and the cast of
        // enterUser throws ClassCastException if it is not a LiveRoomUserModel.
        if (preLoadListener != null) {
            val message = context.getString(R.string.live_loading)
            showMessage(message)
            this.roomId = preLoadListener!!.roomId
            this.sign = preLoadListener!!.sign
            this.partnerId = preLoadListener!!.partnerId
            this.enterUser = preLoadListener!!.enterUser as LiveSDKWithUI.LiveRoomUserModel

            // The presenter is built only after the copy, because initPreLoad dereferences roomId
            // and enterUser with !! and would throw on null.
            presenter = LiveRoomPresenter(context, this)
            presenter.initPreLoad(roomId!!, enterUser!!)
            loadingView.setLiveRoom(liveRoom)
        }
    }

    override fun destroyPreLoad() {
        if (preLoadListener != null) {
            // onActivityMode is skipped when preLoadPresenter is null, but the destroyPreLoad wait
            // screen is shown in either case.
            preLoadPresenter?.onActivityMode()
            showWaitLoading(WaitType.destroyPreLoad)
        }
    }

    /**
     * define chatRoom message listener
     */
    override fun onReceiveChatMessage(imMessage: IMessageModel) {
        chatView.onMessage(imMessage)
    }

    /**
     * on teacher go to room
     */
    override fun onTeacherGoToClass() {
        chatView.onTeacherGoToClass()
        controllerView.setTopClassIsStartState()
    }

    /**
     * 关闭摄像头
     */
    fun initPhysical() {
        // When isPhysical is true the camera is disabled outright; otherwise the controller makes
        // its own check first.
        if (isPhysical) {
            controllerView.disablePhysical()
        } else {
            controllerView.checkAndDisablePhysical()
        }
    }

    /**
     * 剧场模式
     */
    fun initIsOnlyShowVideo() {
        // Only switches into video-only mode; a false flag leaves the controller unchanged.
        if (isOnlyShowVideo) {
            controllerView.onlyShowVideoView()
        }
    }

    /**
     * 接受老师消息
     *
     * @param result 1 已打开 否则 关闭
     */
    fun receiveTeacherOpenCastScreen(result: Int) {
        // Only 1 opens; 0, 2 or any other value is passed as false.
        receiveOpenCastScreen(result == 1)
    }

    /**
     * 切换页面
     *
     * @param lessonUrl    课件url
     * @param paramsJson    参数
     * @param fragmentName 跳转哪个页面
     */
    override fun switchPage(lessonUrl: String?, paramsJson: String?, fragmentName: String) {
        // An answer fragment already showing is dropped and removed by tag, so the showFragment
        // call below re-adds it fresh rather than reusing the stale one.
        if (curFragment is TeamworkAnswerNewFragment) {
            curFragment = null
            fRemove(TeamworkAnswerNewFragment.TAG)
        }
        toolBoxView.switchPage(askQuestionBoxFl, lessonUrl, fragmentName)
        answerNewFragment.switchPage(lessonUrl, fragmentName, paramsJson)
        curFragment = answerNew
        showFragment(TeamworkAnswerNewFragment.TAG)
        // The safe call skips focusing when the content field is absent.
        teamworkAnswerNew.content_et?.requestFocus()
    }

    /**
     * 接受老师消息
     */
    override fun receiveSwitchPage() {
        // Shared fragment state is reset before start; the page-switch reply goes out only when
        // isSelectAtPersonRetAns is false.
        TeamworkAnswerNewFragment.reset()
        teamworkAnswerNew.start()
        if (!isSelectAtPersonRetAns) {
            teamworkAnswerNew.sendReplyTeacherPageSwitch()
        }
    }

    /**
     * 接受老师消息
     *
     * @param result 3：禁言  否则 取消禁言
     */
    fun receiveForbidTalk(result: Int) {
        // Only 3 mutes: for example 3 gives true, 1 gives false. Both replies are sent whatever
        // the result.
        teamworkAnswerNew.switchForbidTalk(result == 3)
        teamworkAnswerNew.sendReplyTeacherForbidTalk()
        answerNewFragment.sendReplyTeacherForbidTalk()
    }

    /**
     * 老师音频开始发言
     *
     * @param teacherId 老师 id
     */
    override fun callUpTeacher(teacherId: Long) {
        // globalPresenter must be non-null, since !! throws otherwise; the id goes as decimal
        // text, e.g. 42L becomes "42".
        callRollCallUp()
        globalPresenter!!.callUp(teacherId.toString())
    }

    /**
     * 老师音频结束发言
     *
     * @param teacherId 老师 id
     */
    override fun callStopUpTeacher(teacherId: Long) {
        // The called-up view is removed before the presenter hears of the stop, as in
        // authorizeAudio.
        removeTeacherCalledUpView()
        globalPresenter!!.callStopUp(teacherId.toString())
    }

    /**
     * 授权音频
     *
     * @param teacherId 老师 id
     */
    override fun authorizeAudio(teacherId: Long) {
        removeTeacherCalledUpView()
        globalPresenter!!.authorizeAudio(teacherId.toString())
    }

    /**
     * 授权迟到签到
     */
    override fun onLateSign(studentNumber: String?, studentName: String?) {
        // Only the name reaches the presenter; studentNumber goes to super alone.
        super.onLateSign(studentNumber, studentName)
        globalPresenter!!.onLateSign(studentName)
    }

    /**
     * 授权推流
     */
    override fun authorizePublish(teacherId: Long) {
        // Same order as callUpTeacher: the roll-call view first, then the presenter.
        callRollCallUp()
        globalPresenter!!.authorizePublish(teacherId.toString())
    }

    /**
     * 收到迟到签到
     */
    override fun onLateSign() {
        // This overload, unlike the others, tolerates a null globalPresenter and still runs
        // callRollCallUp.
        if (globalPresenter != null) {
            globalPresenter!!.showCallUpToast()
        }
        callRollCallUp()
    }

    /**
     * 课程结束
     */
    override fun classOver() {
        // Base class handling runs first, then the top bar is set to not-started and the camera
        // stream row is hidden if it exists.
        super.classOver()
        controllerView.setTopSwitchClassStartOrOverState(false)
        camera_stream_ll?.visibility = GONE
    }

    /**
     * 关闭视频上课
     */
    override fun disablePhysical(disable: Boolean) {
        super.disablePhysical(disable)
        // The controller's disablePhysical runs for both true and false values of disable.
        controllerView.disablePhysical()
    }

    /**
     * 收到更新用户信息
     */
    override fun onUpdateUserInfo(userJson: JSONObject?) {
        if (globalPresenter != null) {
            // userJson must be non-null. Each use applies !!, and the chat update on the last line
            // runs even without a presenter.
            globalPresenter!!.updateUserInfo(userJson!!)
        }
        if (globalPresenter != null) {
            teammatesView.updateUserInfo(userJson!!)
        }
        chatView.updateUserInfo(userJson!!)
    }

    override fun updatePartnerUser(userJson: JSONObject?) {
        teammatesView.updatePartnerUser(userJson!!)
    }

    override fun doStartLoading() {
        // The normal wait type distinguishes this screen from the one shown by destroyPreLoad.
        showWaitLoading(WaitType.normal)
    }

    override fun openCloseCamera(open: Boolean) {
        openCloseCameraStream(open)
    }

    override fun onSkinUpdate(skin: LPJsonModel) {
        val skinPackage = skin.skinPackage
        if (skinPackage != null) {
            // The image is looked up under the key live_teamwork_top and used as a background
            // resource id only when found; the controller receives the skin either way.
            val img = skinPackage["live_teamwork_top"]
            if (img != null) {
                setBackgroundResource(img)
            }
        }
        controllerView.setSkin(skin)
    }
}
