package com.baijiahulian.live.ui.teamwork.tutorial

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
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

class AvatarLiveRoomView : AvatarBaseLiveRoomView(), LifecycleObserver {
    private var isLaunchSuccess = false

    private var timeCountView: TimeCountDownView? = null
    private var bottomMenuView: BottomMenuView? = null
    private var disposeOfLoginConflict: Disposable? = null
    private var emojiMap: Map<String, LiveSDKWithUI.Sticker>? = null
    private lateinit var remoteFl: FrameLayout
    private var isClearScreen = false
    private var appNotify: LiveSDKWithUI.LPAppNotify? = null               // 注册给业务方的通知实体
    private var shouldShowTechSupport: Boolean = false        // 是否展示技术支持面板
    private var isInMultiWindowMode = false

    private lateinit var chatZFragment: ChatZFragment


    override fun navigateToMain() {
        LPNewLog.i("liveroom userInOrOut userIn ${if (isParentRoom()) getRoomNumber() else getSubRoomNumber()}")

        // When the container measures taller than wide on API 24+ outside multi-window, width and
        // height are swapped so the layout is still computed as landscape. In multi-window, or
        // below API 24, the measured sizes are used as they are. For example, a 1080×1920
        // container outside split screen is laid out as 1920×1080.
        if (remoteFl.measuredWidth < remoteFl.measuredHeight) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if ((context as Activity).isInMultiWindowMode) {
                    computeLayoutParams(remoteFl.measuredWidth, remoteFl.measuredHeight)
                } else {
                    computeLayoutParams(remoteFl.measuredHeight, remoteFl.measuredWidth)
                }
            } else {
                computeLayoutParams(remoteFl.measuredWidth, remoteFl.measuredHeight)
            }
        } else {
            computeLayoutParams(remoteFl.measuredWidth, remoteFl.measuredHeight)
        }

        // The flag limits the split-screen toast to the first time multi-window mode is seen here.
        // Layout and this check run even when liveRoom is null below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            if( (context as Activity).isInMultiWindowMode && !isInMultiWindowMode){
                // 进入多任务窗口页面
                UIToastUtil.showToast(context, "分屏模式下，界面展示可能存在问题")
                isInMultiWindowMode = true
            }
        }

        // Everything after this point needs a live room. Without one, only the layout and
        // multi-window handling above take effect.
        if (liveRoom == null) {
            return
        }

        // teacherStatus is 2 when no teacher user is present and 1 when one is.
        if (liveRoom!!.teacherUser == null) {
            timeCountView?.teacherStatus = 2
        } else {
            timeCountView?.teacherStatus = 1
        }

        // The previous login-conflict subscription is disposed before subscribing again, so
        // repeated calls keep a single consumer.
        RxUtils.unSubscribe(disposeOfLoginConflict)
        disposeOfLoginConflict = liveRoom!!.observableOfLoginConflict
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NavigateToMainConsumer(this))

        // When extra info is present, its chat extension and lesson number are applied to the room
        // before the presenter subscribes.
        if (roomParam.lPExtraInfo != null) {
            liveRoom!!.changeExtension(roomParam.lPExtraInfo.chatExtension)
            liveRoom!!.hubbleManager.setLessonNumber(roomParam.lPExtraInfo.lessonNumber)
        }

        EmojiFragment.lastUseList = 0
        isLaunchSuccess = true

        // A destroyed presenter cannot be reused. A new one gets this view as router, and
        // preSubscribe runs before subscribe.
        if (globalPresenter!!.isDestroyed) {
            globalPresenter = GlobalPresenter()
            globalPresenter!!.router = this
            globalPresenter!!.preSubscribe()
        }
        globalPresenter!!.subscribe()


        // Only the "gsx_course_recommend" broadcast key is handled. Its value is passed unchanged
        // to the business listener, if one is set.
        liveRoom!!.observableOfBroadcast.observeOn(AndroidSchedulers.mainThread()).subscribe(object : LPErrorPrintSubscriber<LPKVModel>() {
            override fun call(lpkvModel: LPKVModel) {
                if (lpkvModel.key.equals("gsx_course_recommend")) { // 好课推荐开始
                    val body = lpkvModel.value
                    if (businessListeners != null) {
                        businessListeners!!.doGoodCourseRecommendInfoRequest(context, body)
                    }
                }
            }
        })

        val audioType = liveRoom!!.audioType
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        var volume = audioManager.getStreamVolume(audioType)
        val maxVolume = audioManager.getStreamMaxVolume(audioType)
        // A volume at or below half the maximum is raised by 4 steps. With a maximum of 15, volume
        // 7 becomes 11, while volume 8 is left alone. Flag 0 changes the volume without showing
        // the system volume UI.
        if (volume <= (maxVolume / 2)) {
            volume += 4
            audioManager.setStreamVolume(audioType, volume, 0)
        }

        initOtherViews()
        if (shareListeners != null) {
            shareListeners!!.getShareData(context, liveRoom!!.roomInfoData.curRoomId)
        }
        shouldShowTechSupport = false

        if(businessListeners != null){
            // The notify object is built once and reused on later calls. It is still handed to the
            // business listener each time.
            if(null == appNotify){
                appNotify = object: LiveSDKWithUI.LPAppNotify{

                    /**
                     * 外部通知LiveSDK事件
                     */
                    override fun onEvent(event: LiveSDKWithUI.LPEvent) {
                    }

                    /**
                     * 返回课件区域移动后的布局参数
                     * @return RelativeLayout.LayoutParams
                     */
                    override fun getLayoutParamsLeft(): RelativeLayout.LayoutParams? = this@AvatarLiveRoomView.layoutParamsLeft

                    /**
                     * 返回课件区域右边后的布局参数
                     * @return RelativeLayout.LayoutParams
                     */
                    override fun getLayoutParamsRight(): RelativeLayout.LayoutParams? = this@AvatarLiveRoomView.layoutParamsRight

                    /**
                     * 显示Fragment，tag已有对应的Fragment时优先显示已有的
                     * @param professionalFragment BaseDialogFragment 想要显示的BaseDialogFragment
                     * @param tag String 查找已有Fragment所用的tag
                     */
                    override fun showFragment(professionalFragment: BaseDialogFragment, tag: String) {
                        // A fragment already registered under the tag takes precedence over the
                        // one passed in.
                        val postHandlerFragment = if ((context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) == null) {
                            null
                        } else {
                            (context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as BaseDialogFragment
                        }

                        // The existing fragment is shown when its dialog is null or the passed
                        // fragment's dialog is not showing. Override-pop fragments go through
                        // showDialogFragment. Other fragments go through showPopDialogFragment
                        // only if the passed fragment's dialog is not already showing.
                        if (postHandlerFragment != null && (postHandlerFragment.getDialog() == null || !professionalFragment.getDialog()!!.isShowing())) {
                            if (professionalFragment.isOverridePop()) {
                                showDialogFragment(postHandlerFragment)
                            } else {
                                if (professionalFragment.getDialog() != null && professionalFragment.getDialog()!!.isShowing()) {

                                } else {
                                    showPopDialogFragment(postHandlerFragment)
                                }
                            }
                        } else {
                            if (professionalFragment.isOverridePop()) {
                                showDialogFragment(professionalFragment)
                            } else {
                                if (professionalFragment.getDialog() != null && professionalFragment.getDialog()!!.isShowing()) {

                                } else {
                                    showPopDialogFragment(professionalFragment)
                                }
                            }
                        }
                        // The feedback, share, announcement and extra-menu panels are removed
                        // every time a fragment is shown through this call.
                        removeFragment(FeedbackDialogFragment.TAG)
                        removeFragment(LPShareDialog.TAG)
                        removeFragment(AnnouncementZFragment.TAG)
                        removeFragment(ExtraMenuDialog.TAG)
                    }


                    /**
                     * 找回某个UI进行个性化操作
                     * @return BaseDialogFragment 找到后返回，没找到返回null
                     */
                    override fun findFragment(key: String): BaseDialogFragment? {
                        // Returns null when the context is not a FragmentActivity or no fragment
                        // has the key.
                        if (context is FragmentActivity) {
                            return (context as FragmentActivity).supportFragmentManager.findFragmentByTag(key) as BaseDialogFragment?
                        }
                        return null
                    }

                    /**
                     * 将session共享给外界
                     * @return String session
                     */
                    override fun getSessionId(): String = getSession()

                    /**
                     * 获取LiveRoom音视频版本号
                     * @return String 音视频版本号
                     */
                    override fun getVersion(): String? = liveRoom?.getAVVersion()

                    /**
                     * 是否是父直播间
                     * @return Boolean true代表父直播间，false代表子直播间
                     */
                    override fun isParentRoom(): Boolean = liveRoom!!.isParentRoom


                    /**
                     * 发送表情消息
                     * @param message LPMessageDataModel 消息体
                     * @param content String 消息的内容
                     * @param userRole Int 用户角色
                     */
                    override fun sendEmoji(message: LPMessageDataModel, content: String, userRole: Int) {
                        liveRoom!!.chatVM.sendEmojiMessage(message, content, userRole)
                    }

                    /**
                     * 更新LPChatExtension
                     * @param extension LPChatExtension
                     */
                    override fun changeExtension(extension: LPChatExtension) {
                        // Only the parent room updates the extension; calls from a sub room do
                        // nothing. When an extension already exists, only its four user fields are
                        // copied into it, and the instance is kept.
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

                    /**
                     * 交给ChatZFragment发送结果消息
                     * @param msg String 消息内容
                     */
                    override fun sendResultMsg(msg: String) {
                        try {
                            // chatZFragment is lateinit, so the message is dropped until the chat
                            // fragment is assigned. Any exception from sending is printed and not
                            // rethrown.
                            if (this@AvatarLiveRoomView::chatZFragment.isInitialized) {
                                chatZFragment.sendResultMsg(msg)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    /**
                     * 控制清屏和取消清屏
                     * @param isOpen true代表取消清屏，false代表清屏
                     */
                    override fun closeOrOpenControl(isOpen: Boolean) {
                        // Acts only when the requested state differs from the current one, so
                        // repeated calls with the same value do nothing.
                        if (isOpen && isClearScreen) {
                            unClearScreen()
                        } else if (!isOpen && !isClearScreen) {
                            clearScreen()
                        }
                    }

                    override fun notifyTeamWorkAnswerResults(
                            answerDuration: Long,
                            answerSubmitClazzGroup: Any?,
                            isCorrect: Boolean,
                            respondent: Int,
                            sign: String?,
                            curClassType: String?,
                            answerList: List<String>?) {
                    }

                    /**
                     * iframe上报
                     * @param infoType String 上报的内容
                     */
                    override fun iFrameReport(infoType: String) {
                        // An empty infoType is ignored and nothing is reported.
                        if (TextUtils.isEmpty(infoType)) {
                            return
                        }
                        iframeLinkReport(infoType)
                    }

                    /**
                     * 通用按钮上报
                     * @param params HashMap<String,String> 需要上报的参数
                     */
                    override fun commonClickReport(params: HashMap<String, String>) {
                        this@AvatarLiveRoomView.commonClickReport(params)
                    }

                    /**
                     * 表情通道的表情加载成功后进行回调，传递一个全局的Map
                     *
                     * mapEmoji  加载成功后的表情的列表
                     */
                    override fun loadEmojiSucess(mapEmoji: Map<String, LiveSDKWithUI.Sticker>) {
                        this@AvatarLiveRoomView.emojiMap = mapEmoji
                    }

                    /**
                     * 展示或隐藏FL pk控制器
                     */
                    override fun showFLBusinessPk(isShow: Boolean) {
                        bottomMenuView?.showFLBusinessPk(isShow)
                    }

                    override fun reqPPTSnap(listener: OnSnapshotFinishListener) {
                        // A snapshot is taken only when the first child of remoteFl is an
                        // LPPlayerView. Otherwise the listener is not called from here.
                        if (remoteFl.getChildAt(0) is LPPlayerView) {
                            val lpPlayerView = remoteFl.getChildAt(0) as LPPlayerView
                            lpPlayerView.takeSnapshot(listener);
                        }
                    }


                    /**
                     * 设置金币数量
                     */
                    override fun setGoldNumber(goldNumber: Int) {
                        bottomMenuView?.setGoldNumber(goldNumber)
                    }

                    /**
                     * 设置clazzId信息
                     */
                    override fun setClazzId(lpClazzIdInfo: LiveSDKWithUI.LPClazzIdInfo) {
                        // Ignored until the live room is initialized. hubbleManager is cast to
                        // GTLPHubbleManager, so any other implementation throws
                        // ClassCastException.
                        if (liveRoomIsInit()) {
                            liveRoom?.hubbleManager?.let {
                                val gtyHubbleManger = it as GTLPHubbleManager
                                gtyHubbleManger.setClazzId(
                                        lpClazzIdInfo.clazzId,
                                        lpClazzIdInfo.subClazzId,
                                        lpClazzIdInfo.liveRoomType
                                )
                            }
                        }
                    }
                }


            }
            if(this.businessListeners != null){
                businessListeners!!.onRegisterEvent(appNotify)
            }
        }
        onNavigateToMainEvent()

        // With background audio supported, the method returns here and the player is not unmuted
        // by it.
        if (supportBackgroundAudios != null && supportBackgroundAudios!!.isSupportBackgroundAudio) {
            return
        }

        // The player is unmuted only when both the room and its player exist.
        if (liveRoom != null && liveRoom!!.player != null) {
            liveRoom!!.player.unMute()
        }
    }
}
