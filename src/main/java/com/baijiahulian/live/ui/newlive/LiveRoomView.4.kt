package com.baijiahulian.live.ui.newlive

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.activity.GlobalPresenter
import com.baijiahulian.live.ui.announcement.AnnouncementZFragment
import com.baijiahulian.live.ui.chat.ChatZFragment
import com.baijiahulian.live.ui.chat.emoji.EmojiFragment
import com.baijiahulian.live.ui.extramenu.ExtraMenuDialog
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.newlive.bottomMenu.BottomMenuView
import com.baijiahulian.live.ui.newlive.widget.TimeCountDownView
import com.baijiahulian.live.ui.share.LPShareDialog
import com.baijiahulian.live.ui.utils.RxUtils
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.models.LPChatExtension
import com.zenberix.livecore.models.LPKVModel
import com.zenberix.livecore.models.LPMessageDataModel
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import com.zenberix.livecore.utils.LPNewLog
import com.zenberix.livecore.wrapper.impl.LPPlayerView
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.HashMap

class LiveRoomView(context: Context, liveRoom: LiveRoom?, options: LPRoomOptions?, session: String?) : BaseLiveRoomView(context, liveRoom, options, session) {
    private var isLaunchSuccess = false
    private var shouldShowTechSupport = false
    private var isInMultiWindowMode = false
    private var disposeOfLoginConflict: Disposable? = null
    private var appNotify: LiveSDKWithUI.LPAppNotify? = null
    private var bottomMenuView: BottomMenuView? = null
    private lateinit var chatZFragment: ChatZFragment
    private var timeCountView: TimeCountDownView? = null
    private var isClearScreen = false
    private var emojiMap: Map<String, LiveSDKWithUI.Sticker>? = null

    private lateinit var remoteFl: FrameLayout

    override fun navigateToMain() {
        LPNewLog.i("liveroom userInOrOut userIn " + if (isParentRoom) roomNumber else subRoomNumber)

        val videoW = remoteFl.measuredWidth
        // On API 24+ outside multi-window, a container measured taller than wide has its sides
        // swapped before layout is computed, so a 1080x1920 measure is passed as (1920, 1080). The
        // SDK check comes before the cast because Activity.isInMultiWindowMode needs API 24.
        if (videoW < remoteFl.measuredHeight && Build.VERSION.SDK_INT >= 24 && !((context as Activity).isInMultiWindowMode)) {
            computeLayoutParams(remoteFl.measuredHeight, remoteFl.measuredWidth)
        } else {
            computeLayoutParams(remoteFl.measuredWidth, remoteFl.measuredHeight)
        }


        // The split-screen toast shows at most once per view, because the isInMultiWindowMode
        // field latches to true and nothing here resets it.
        if (Build.VERSION.SDK_INT >= 24) {
            if (((context as Activity).isInMultiWindowMode) && !isInMultiWindowMode) {
                UIToastUtil.showToast(context, "分屏模式下，界面展示可能存在问题")
                isInMultiWindowMode = true
            }
        }

        // Without a room, only the layout and the toast run. Login-conflict handling, presenter
        // setup and the app bridge are all skipped.
        if (liveRoom == null) {
            return
        }

        // Teacher status is 2 when no teacher user is in the room and 1 otherwise.
        if (liveRoom!!.teacherUser == null) {
            timeCountView?.setTeacherStatus(2)
        } else {
            timeCountView?.setTeacherStatus(1)
        }
        // The previous login-conflict subscription is disposed first, so repeated entries never
        // stack consumers.
        RxUtils.unSubscribe(disposeOfLoginConflict)
        disposeOfLoginConflict = liveRoom!!.getObservableOfLoginConflict().observeOn(AndroidSchedulers.mainThread()).subscribe(
                LoginConflictConsumer<String>(this))
        if (roomParam.lPExtraInfo != null) {
            liveRoom!!.changeExtension(roomParam.lPExtraInfo.chatExtension)
            liveRoom!!.getHubbleManager().setLessonNumber(roomParam.lPExtraInfo.lessonNumber)
        }

        // lastUseList is accessed through the class, so it is shared by all EmojiFragment
        // instances; it is set back to 0 on every entry.
        EmojiFragment.lastUseList = 0
        isLaunchSuccess = true
        // 已销毁的 GlobalPresenter 需要重新创建
        if (globalPresenter!!.isDestroyed) {
            setGlobalPresenter(GlobalPresenter())
            globalPresenter!!.setRouter(this@LiveRoomView)
            globalPresenter!!.preSubscribe()
        }
        globalPresenter!!.subscribe()
        // Only broadcasts keyed "gsx_course_recommend" are handled; their value is passed on as
        // the course URL.
        liveRoom!!.getObservableOfBroadcast().observeOn(AndroidSchedulers.mainThread()).subscribe(object : LPErrorPrintSubscriber<LPKVModel>() {

            override fun call(lpkvModel: LPKVModel) {
                if ("gsx_course_recommend".equals(lpkvModel.key)) {
                    val url = lpkvModel.value
                    if (businessListeners != null) {
                        businessListeners!!.doGoodCourseRecommendInfoRequest(context, url)
                    }
                }
            }
        })

        // When the room's stream is at or below half its maximum, it is raised by 4 steps without
        // a volume UI (flag 0). For example, a max of 15 and a current of 7 gives 11.
        val audioType = liveRoom!!.audioType

        val mAudioServer = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        var current = mAudioServer.getStreamVolume(audioType)
        val total = mAudioServer.getStreamMaxVolume(audioType)

        if (current <= total / 2) {
            current += 4
            mAudioServer.setStreamVolume(audioType, current, 0)
        }

        initOtherViews()

        if (shareListeners != null) {
            shareListeners!!.getShareData(context, liveRoom!!.getRoomInfoData().getCurRoomId())
        }

        shouldShowTechSupport = false

        if (businessListeners != null) {
            // The bridge is built once per view and reused, but it is registered with the business
            // listeners again on every entry.
            if (appNotify == null) {
                appNotify = object : LiveSDKWithUI.LPAppNotify {
                    override fun getVersion(): String? {
                        return liveRoom?.getAVVersion()
                    }

                    // 已有同 tag 的弹窗时优先复用，否则展示传入的弹窗
                    override fun showFragment(professionalFragment: BaseDialogFragment, tag: String) {
                        val fragment: BaseDialogFragment? =
                                if ((context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) == null) {
                                    null
                                } else {
                                    (context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as BaseDialogFragment
                                }
                        if (fragment != null && !(fragment.dialog != null && professionalFragment.dialog!!.isShowing)) {
                            if (professionalFragment.isOverridePop()) {
                                showDialogFragment(fragment)
                            } else if (!(professionalFragment.dialog != null && professionalFragment.dialog!!.isShowing)) {
                                showPopDialogFragment(fragment)
                            }
                        } else {
                            if (professionalFragment.isOverridePop()) {
                                showDialogFragment(professionalFragment)
                            } else if (professionalFragment.dialog == null || !professionalFragment.dialog!!.isShowing) {
                                showPopDialogFragment(professionalFragment)
                            }
                        }
                        // Whichever branch ran, showing a business dialog always removes these
                        // four built-in dialogs.
                        removeFragment(FeedbackDialogFragment.TAG)
                        removeFragment(LPShareDialog.TAG)
                        removeFragment(AnnouncementZFragment.TAG)
                        removeFragment(ExtraMenuDialog.TAG)
                    }

                    // This returns null when the context is not a FragmentActivity or no fragment
                    // has that tag. A tagged fragment that is not a BaseDialogFragment fails the
                    // cast.
                    override fun findFragment(key: String): BaseDialogFragment? {
                        if (context is FragmentActivity) {
                            val fragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag(key)
                            return if (fragment != null) fragment as BaseDialogFragment else null
                        }
                        return null
                    }

                    override fun sendResultMsg(msg: String) {
                        try {
                            // chatZFragment is lateinit, so the check avoids reading it before
                            // chat exists. Any other exception is printed and swallowed.
                            if (this@LiveRoomView::chatZFragment.isInitialized) {
                                chatZFragment.sendResultMsg(msg)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                    override fun changeExtension(extension: LPChatExtension) {
                        // This only acts in the parent room. With no extension yet, the whole one
                        // is installed; otherwise only these four user fields are copied, and the
                        // existing object keeps the rest.
                        if (isParentRoom()) {
                            if (liveRoom!!.chatExtension == null) {
                                liveRoom!!.changeExtension(extension)
                            } else {
                                liveRoom!!.chatExtension.user.successiveHitTimes = extension.user.successiveHitTimes
                                liveRoom!!.chatExtension.user.title = extension.user.title
                                liveRoom!!.chatExtension.user.labelUrl = extension.user.labelUrl
                                liveRoom!!.chatExtension.user.titleUrl = extension.user.titleUrl
                            }
                        }
                    }

                    override fun getLayoutParamsRight(): RelativeLayout.LayoutParams? {
                        return this@LiveRoomView.layoutParamsRight
                    }

                    override fun onEvent(event: LiveSDKWithUI.LPEvent) {
                    }

                    override fun isParentRoom(): Boolean {
                        return liveRoom!!.isParentRoom()
                    }

                    override fun closeOrOpenControl(isOpen: Boolean) {
                        // This acts only when the requested state differs from the current one, so
                        // repeated calls with the same value do nothing.
                        if (isOpen && isClearScreen) {
                            unClearScreen()
                        } else if (!isOpen && !isClearScreen) {
                            clearScreen()
                        }
                    }

                    override fun iFrameReport(infoType: String) {
                        // Empty report types are dropped before reporting.
                        if (TextUtils.isEmpty(infoType)) {
                            return
                        }
                        iframeLinkReport(infoType)
                    }

                    override fun commonClickReport(params: HashMap<String, String>) {
                        this@LiveRoomView.commonClickReport(params)
                    }

                    override fun loadEmojiSucess(mapEmoji: Map<String, LiveSDKWithUI.Sticker>) {
                        this@LiveRoomView.emojiMap = mapEmoji
                    }

                    override fun showFLBusinessPk(isShow: Boolean) {
                        bottomMenuView?.showFLBusinessPk(isShow)
                    }

                    override fun getLayoutParamsLeft(): RelativeLayout.LayoutParams? {
                        return this@LiveRoomView.layoutParamsLeft
                    }

                    override fun reqPPTSnap(listener: OnSnapshotFinishListener) {
                        // A snapshot is taken only when the first child of remoteFl is an
                        // LPPlayerView; otherwise the listener is never called.
                        if (remoteFl.getChildAt(0) is LPPlayerView) {
                            (remoteFl.getChildAt(0) as LPPlayerView).takeSnapshot(listener)
                        }
                    }

                    override fun setClazzId(lpClazzIdInfo: LiveSDKWithUI.LPClazzIdInfo) {
                        // This requires an initialised room whose hubble manager is a
                        // GTLPHubbleManager.
                        if (liveRoomIsInit() && liveRoom != null && liveRoom!!.getHubbleManager() != null) {
                            (liveRoom!!.getHubbleManager() as GTLPHubbleManager).setClazzId(lpClazzIdInfo.clazzId, lpClazzIdInfo.subClazzId, lpClazzIdInfo.liveRoomType)
                        }
                    }

                    override fun getSessionId(): String? {
                        return session
                    }

                    override fun setGoldNumber(goldNumber: Int) {
                        bottomMenuView?.setGoldNumber(goldNumber)
                    }

                    override fun notifyTeamWorkAnswerResults(answerDuration: Long, answerSubmitClazzGroup: Any?, isCorrect: Boolean, respondent: Int, sign: String?, curClassType: String?, answerList: List<String>?) {

                    }

                    override fun sendEmoji(message: LPMessageDataModel, content: String, userRole: Int) {
                        liveRoom!!.getChatVM().sendEmojiMessage(message, content, userRole)
                    }
                }
            }

            if (businessListeners != null) {
                businessListeners!!.onRegisterEvent(appNotify)
            }
        }

        onNavigateToMainEvent()

        // Without background-audio support the player is unmuted on entry; with it, the player's
        // mute state is left unchanged.
        if (supportBackgroundAudios != null && supportBackgroundAudios!!.isSupportBackgroundAudio) {
            // 支持后台播放
        } else {
            if (liveRoom != null && liveRoom!!.getPlayer() != null) {
                liveRoom!!.getPlayer().unMute()
            }
        }

    }
}
