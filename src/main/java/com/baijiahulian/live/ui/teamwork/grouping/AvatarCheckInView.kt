/*
 * Shows a timed avatar-picking check-in screen for a live teamwork room, then plays a success
 * animation. selectSelfIcon asks the server for check-in info. When the student still needs to
 * check in, checkInStartAnimator fills a snapping horizontal carousel with the icon list,
 * pre-scrolls to the student's own icon and starts a ten-second countdown. A tap on the button or
 * the countdown reaching zero sends checkIn with the chosen icon; then the view either ends at
 * once or runs checkInEndAnimator, which ends by calling processEndListener. release stops the
 * timer, both requests and pending animation steps.
 */
package com.baijiahulian.live.ui.teamwork.grouping

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.network.ILiveWebServer
import com.baijiahulian.live.ui.teamwork.base.GroupBaseView
import com.baijiahulian.live.ui.teamwork.grouping.utils.SimpleAnimatorManager
import com.baijiahulian.live.ui.teamwork.grouping.widget.CenterLayoutManager
import com.baijiahulian.live.ui.teamwork.grouping.widget.CheckInIconAdapter
import com.baijiahulian.live.ui.teamwork.grouping.widget.CheckInIconScrollListener
import com.baijiahulian.live.ui.teamwork.tutorial.model.AvatarCheckInModel
import com.baijiahulian.live.ui.teamwork.tutorial.model.AvatarCheckInfoModel
import com.baijiahulian.live.ui.teamwork.tutorial.model.StudentIconInfo
import com.baijiahulian.live.ui.utils.DisplayUtils
import com.valravia.android.zenberix_basesdk.util.RxUtils
import com.valravia.android.zenberix_basesdk.util.SVGALoader
import com.valravia.android.zenberix_network.utils.OkUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.zenberix.livecore.manager.LPHubbleManager
import io.reactivex.disposables.Disposable
import java.util.Timer
import java.util.TimerTask

/**
 * Each stage writes the current time into LPHubbleManager.stepMap under step101 to step104: shown,
 * check-in sent, success animation started, animation finished.
 */
internal class AvatarCheckInView : GroupBaseView {

    private lateinit var checkInRecycler: RecyclerView
    private lateinit var checkInIconBg: AppCompatImageView
    private lateinit var checkInCoinCount: AppCompatTextView
    private lateinit var checkInButton: AppCompatTextView

    private lateinit var checkInButtonBg: AppCompatImageView
    private lateinit var checkInTimeCountDown: AppCompatTextView
    private lateinit var checkInExit: AppCompatImageView

    private lateinit var checkInContainer: ConstraintLayout

    /**
     * 签到成功动画
     */
    private lateinit var checkInAnimatorContainer: ConstraintLayout
    private lateinit var checkInSVGAView: SVGAImageView
    private lateinit var checkInAnimatorBgContainer: ConstraintLayout
    private lateinit var checkInAnimatorCoin: AppCompatTextView
    private lateinit var checkInAnimatorCount: AppCompatTextView
    /**
     * At most one countdown is kept. Every place that starts or ends a countdown first cancels
     * this timer and sets it to null, so a second call cannot leave an older timer ticking.
     */
    private var countDownTimer: Timer? = null

    /**
     * Set by release and read by the delayed fade-out in checkInEndAnimator. This stops a view
     * that was already released from starting its final fade 2000 ms later.
     */
    private var isRelease = false

    /**
     * Must be assigned before selectSelfIcon or checkIn runs. Otherwise Kotlin throws
     * UninitializedPropertyAccessException on first use.
     */
    lateinit var iLiveWebserver: ILiveWebServer
    private fun getILiveServer(): ILiveWebServer {
        return iLiveWebserver
    }

    /**
     * Gets "主动签到" when the student taps to check in and "被动签到" when the countdown does it. It is
     * called only on the path that plays the coin animation.
     */
    var checkInActionReportListener: ((String) -> Unit)? = null

    /**
     * Called right after the success animation starts, and only on the path where a check-in
     * awards coins.
     */
    var checkInAddCoinListener: (() -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun getLayoutId(): Int = R.layout.layout_avatar_live_room_check_in

    override fun initViews() {
        initCheckInViews()
        initCheckInDatas()
        initCheckInAnimatorViews()
    }

    /**
     * Along with the base cleanup, this cancels the countdown, marks the view released and
     * disposes both requests. It also frees animators made through animatorManager. The "下一步" path
     * also calls it itself, before processEndListener.
     */
    override fun release() {
        super.release()
        countDownTimer?.cancel()
        countDownTimer = null
        isRelease = true
        RxUtils.unSubscribe(disposeOfCheckIn)
        RxUtils.unSubscribe(disposeOfGetCheckInfo)
        animatorManager.release()
    }

    private fun initCheckInViews() {
        checkInRecycler = findViewById(R.id.avatar_live_room_check_in_recycler)
        checkInIconBg = findViewById(R.id.avatar_live_room_icon_bg)
        checkInCoinCount = findViewById(R.id.avatar_live_room_check_in_coin)
        checkInButton = findViewById(R.id.avatar_live_room_check_in)
        checkInButtonBg = findViewById(R.id.avatar_live_room_check_in_button_bg)
        checkInTimeCountDown = findViewById(R.id.avatar_live_room_check_in_time_count_down)
        checkInContainer = findViewById(R.id.avatar_live_room_icon_container)
        checkInExit = findViewById(R.id.avatar_live_room_exit)
        // The exit icon only forwards to exitListener and does no local cleanup itself.
        checkInExit.setOnClickListener {
            exitListener?.invoke()
        }
    }

    override fun preLoadMusicResource() {
        // Registers both effects under the companion keys, so playSoundWithKey can later play them
        // by name.
        addSoundItem(checkInMusic, R.raw.live_teamwork_group_seat, false, 0)
        addSoundItem(checkInSelectAvatarMusic, R.raw.live_teamwork_check_in_select_avatar, false, 0)
    }

    private fun initCheckInAnimatorViews() {
        checkInAnimatorContainer = findViewById(R.id.avatar_live_room_check_in_animator_container)
        // Consumes every touch while the success overlay is showing. The carousel and buttons
        // underneath can then no longer be used.
        checkInAnimatorContainer.setOnTouchListener { _, _ -> true }
        checkInSVGAView = findViewById(R.id.avatar_live_room_check_in_svga)
        checkInAnimatorBgContainer = findViewById(R.id.avatar_live_room_check_in_bg_container)
        checkInAnimatorCoin = findViewById(R.id.avatar_live_room_check_in_animator_coin)
        checkInAnimatorCount = findViewById(R.id.avatar_live_room_check_in_animator_count)
    }

    private var animatorManager = SimpleAnimatorManager()

    /**
     * Plays the success sequence. First the SVGA clip runs, centred on this view. When the clip
     * finishes, it slides back to its laid-out place over 500 ms while the coin panel fades in
     * from 10 dp to the left. After a 2000 ms pause the whole overlay fades out over 200 ms, and
     * only then is processEndListener called.
     */
    internal fun checkInEndAnimator(model: AvatarCheckInModel) {
        LPHubbleManager.stepMap[step103] = System.currentTimeMillis().toString()
        //播放背景音效
        playSoundWithKey(checkInMusic)
        checkInAnimatorContainer.visibility = View.VISIBLE
        // The streak line is shown only for a positive count. A count of zero or less hides it,
        // while the coin line is always filled.
        if (model.checkInCount > 0) {
            checkInAnimatorCount.text = String.format("连签X%d", model.checkInCount)
        } else {
            checkInAnimatorCount.visibility = View.GONE
        }
        checkInAnimatorCoin.text = String.format("+%d学币", model.coin)
        // Posted so the clip's left and measuredWidth are laid out before the offset is worked
        // out.
        checkInSVGAView.post {
            // Offset that puts the clip's centre on this view's centre. Example: width 1000, left
            // 100, measuredWidth 300 gives 500 − (150 + 100) = 250 px. The later slide animates
            // from this value to 0.
            val start = (width / 2) - (checkInSVGAView.measuredWidth / 2 + checkInSVGAView.left).toFloat()
            checkInSVGAView.pivotX = checkInSVGAView.measuredWidth.toFloat() / 2
            checkInSVGAView.translationX = start
            checkInSVGAView.callback = object : SVGACallback {
                override fun onRepeat() {

                }

                override fun onFinished() {
                    OkUtils.runOnUiThread {
                        checkInAnimatorBgContainer.visibility = visibility
                        val containerAlphaAnimator = animatorManager.createObjectAnimator(checkInAnimatorContainer, "Alpha", 1F, 0F)
                        containerAlphaAnimator.duration = 200
                        containerAlphaAnimator.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                LPHubbleManager.stepMap[step104] = System.currentTimeMillis().toString()
                                processEndListener?.invoke()
                            }
                        })
                        val playAnimator = AnimatorSet()
                        animatorManager.postToRecycleBin(playAnimator)
                        val animatorTranslationX = animatorManager.createObjectAnimator(checkInSVGAView, "translationX", start, 0F)
                        checkInAnimatorBgContainer.pivotX = checkInAnimatorBgContainer.measuredWidth.toFloat() / 2
                        val animatorBgAlpha = animatorManager.createObjectAnimator(checkInAnimatorBgContainer, "Alpha", 0F, 1F)
                        val animatorBgTranslationX = animatorManager.createObjectAnimator(checkInAnimatorBgContainer, "translationX", -DisplayUtils.dip2px(context, 10F).toFloat(), 0F)
                        playAnimator.play(animatorTranslationX).with(animatorBgAlpha).with(animatorBgTranslationX)
                        playAnimator.duration = 500
                        playAnimator.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                // This runs only after the slide-in set ends. The isRelease check
                                // keeps a view released during the 2000 ms pause from fading and
                                // calling processEndListener.
                                Handler().postDelayed({
                                    if (!isRelease) {
                                        containerAlphaAnimator.start()
                                    }
                                }, 2000)
                            }
                        })
                        playAnimator.start()
                    }
                }

                override fun onStep(frame: Int, percentage: Double) {
                }

                override fun onPause() {
                }
            }
        }
        /**
         * 加载动画
         */
        val loader = SVGALoader.getInstance()
        loader.loadSVGA(context, "avatar_live_room_check_in_success.svga", checkInSVGAView)
    }


    private fun initCheckInDatas() {
        // Snapping plus a horizontal centring manager makes the carousel settle with one icon in
        // the middle. The fling cap below slows how far a swipe carries.
        val layoutManager = CenterLayoutManager(context, 100f)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(checkInRecycler)
        checkInRecycler.layoutManager = layoutManager
        setMaxFlingVelocity(checkInRecycler, 800)
    }

    /**
     * Icon sent with checkIn. The last of these wins: a click, the scroll listener's centred item,
     * or the self-icon lookup.
     */
    private var checkInIconInfo: StudentIconInfo? = null

    fun selectSelfIcon() {
        // When roomParams is null, nothing is requested and no listener fires.
        roomParams?.let {
            disposeOfGetCheckInfo = getILiveServer().requestCheckInInfo(it.lPExtraInfo?.lessonNumber, it.bigRoomNumber, user?.number)
                    .subscribe({ model ->
                        if (model.isLate == 0 || model.isCheckIn == 0) {
                            processEndListener?.invoke()
                        } else {
                            checkInStartAnimator(model)
                        }
                    }, {
                        // A failed request goes to errorListener, with an empty text if the
                        // throwable has no message.
                        errorListener?.invoke(it.message ?: "")
                    })
        }
    }

    private var disposeOfCheckIn: Disposable? = null
    private var disposeOfGetCheckInfo: Disposable? = null

    /**
     * Sends the check-in for the lesson, room and user with the current icon. On success the model
     * goes to callBack. On failure errorListener gets the message. The disposable is kept so
     * release and the tap guard can use it.
     */
    internal fun checkIn(callBack: ((AvatarCheckInModel)->Unit)? = null) {
        roomParams?.let {
            disposeOfCheckIn = getILiveServer().requestCheckIn(it.lPExtraInfo?.lessonNumber, it.bigRoomNumber, user?.number, (checkInIconInfo?.iconNumber ?: null).toString())
                    .subscribe({ model ->
                        callBack?.invoke(model)
                    }, {
                        errorListener?.invoke(it.message ?: "")
                    })
        }
    }

    /**
     * Sets up the picker and the countdown for one info model. The button, the carousel callbacks
     * and the timer all read this model. isSupportCheckIn == 1 chooses a plain "下一步" flow that
     * ends without coins; any other value shows the coin reward and plays the success animation
     * after check-in.
     */
    fun checkInStartAnimator(model: AvatarCheckInfoModel) {
        LPHubbleManager.stepMap[step101] = System.currentTimeMillis().toString()
        //动画开始之前，先解决层级关系
        visibility = View.VISIBLE
        if (model.isSupportCheckIn == 1) {
            checkInButton.text = "下一步"
            checkInCoinCount.text =  ""
        } else {
            checkInButton.text = "签到"
            checkInCoinCount.text = String.format("- 完成签到+%s学币 -", model.coin)
        }
        checkInButtonBg.setOnClickListener {
            // A check-in still waiting for its answer is not sent again.
            if (disposeOfCheckIn?.isDisposed == false) return@setOnClickListener
            // Stopping the countdown first keeps the timer from also firing checkIn once this tap
            // has sent one.
            countDownTimer?.cancel()
            countDownTimer = null
            LPHubbleManager.stepMap[step102] = System.currentTimeMillis().toString()
            if (model.isSupportCheckIn == 1) {
                checkIn {
                    release()
                    processEndListener?.invoke()
                }
            } else {
                checkIn {
                    checkInEndAnimator(it)
                    checkInAddCoinListener?.invoke()
                }
                checkInActionReportListener?.invoke("主动签到")
            }
        }
        val checkInItemAdapter = CheckInIconAdapter(context)
        checkInItemAdapter.itemClickListener = { position, iconInfo ->
            checkInIconInfo = iconInfo
            checkInRecycler.smoothScrollToPosition(position)
            playSoundWithKey(checkInSelectAvatarMusic)
        }
        checkInRecycler.adapter = checkInItemAdapter
        val checkInIconScrollListener = CheckInIconScrollListener()
        // The listener's position is an adapter position. Taking it modulo the list size maps it
        // to an icon. Example: 6 icons and position 52 selects index 4. An empty list leaves the
        // choice unchanged.
        checkInIconScrollListener.itemSelectCallback = { position ->
            if (model.iconList.isNotEmpty()) {
                checkInIconInfo = model.iconList[position % model.iconList.size]
            }
        }
        checkInRecycler.addOnScrollListener(checkInIconScrollListener)
        checkInRecycler.setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_UP) {
                //播放音效
                playSoundWithKey(checkInSelectAvatarMusic)
            }
            // Returning false lets the RecyclerView still handle the gesture. The sound only plays
            // as the finger lifts.
            false
        }
        checkInItemAdapter.initIconUrlList(model.iconList)
        checkInItemAdapter.notifyDataSetChanged()
        // Jumps to the middle adapter position at once. The delayed call 100 ms later then
        // smooth-scrolls from there to the student's own icon.
        checkInRecycler.scrollToPosition(checkInItemAdapter.itemCount / 2)
        Handler(Looper.getMainLooper()).postDelayed({ findSelfIconIndexAndScroll(checkInItemAdapter, model.iconList) }, 100)
        countDownTimer?.cancel()
        countDownTimer = null
        countDownTimer = Timer()
        // Shown text runs from "10s" down to "0s", one step per second. The post-decrement check
        // is true on the tick that shows "0s", about ten seconds after start, and that tick sends
        // the automatic check-in.
        var time = 10
        val task = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread. Posting to the UI thread keeps the
                // view updates and the changes to time in order on one thread.
                OkUtils.runOnUiThread {
                    checkInTimeCountDown.text = "${time}s"
                    if (time-- == 0) {
                        countDownTimer?.cancel()
                        countDownTimer = null
                        if (model.isSupportCheckIn == 1) {
                            LPHubbleManager.stepMap[step102] = System.currentTimeMillis().toString()
                            checkIn {
                                release()
                                processEndListener?.invoke()
                            }
                        } else {
                            checkInActionReportListener?.invoke("被动签到")
                            LPHubbleManager.stepMap[step102] = System.currentTimeMillis().toString()
                            checkIn {
                                checkInEndAnimator(it)
                                checkInAddCoinListener?.invoke()
                            }
                        }
                    }
                }
            }
        }
        countDownTimer?.schedule(task, 0, 1000)
    }

    /**
     * Picks the first icon whose iconSource is 1, or index 0 if none is (then checkInIconInfo is
     * left as it was). It scrolls to the position near the middle whose index modulo the list size
     * matches that icon. Example: itemCount 100, 6 icons, own icon at 4: the middle is 50, and 50
     * % 6 = 2, which is less than 4, so it scrolls to 50 + 2 = 52.
     */
    private fun findSelfIconIndexAndScroll(checkInItemAdapter: CheckInIconAdapter, list: List<StudentIconInfo>) {
        if (list.isEmpty()) return
        var currentPosition = 0
        for (i in list.indices) {
            if (list[i].iconSource == 1) {
                checkInIconInfo = list[i]
                currentPosition = i
                break
            }
        }
        val scrollPosition = checkInItemAdapter.itemCount / 2 % list.size
        if (scrollPosition > currentPosition) {
            checkInRecycler.smoothScrollToPosition(checkInItemAdapter.itemCount / 2 - (scrollPosition - currentPosition))
        } else if (scrollPosition == currentPosition) {
            checkInRecycler.smoothScrollToPosition(checkInItemAdapter.itemCount / 2)
        } else {
            checkInRecycler.smoothScrollToPosition(checkInItemAdapter.itemCount / 2 + (currentPosition - scrollPosition))
        }
    }

    /**
     * Writes RecyclerView's private mMaxFlingVelocity by reflection. getDeclaredField searches
     * only the exact runtime class, so for a subclass or a renamed field the exception is printed
     * and the default limit stays.
     */
    fun setMaxFlingVelocity(recyclerView: RecyclerView, velocity: Int) {
        try {
            val field = recyclerView.javaClass.getDeclaredField("mMaxFlingVelocity")
            field.isAccessible = true
            field[recyclerView] = velocity
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        /**
         * 签到音效
         */
        const val checkInMusic = "CheckInMusic"

        /**
         * 签到选中头像音效
         */
        const val checkInSelectAvatarMusic = "SelectMusic"

        /**
         * Keys in LPHubbleManager.stepMap for the four timestamps described on the class.
         */
        const val step101 = "step101"
        const val step102 = "step102"
        const val step103 = "step103"
        const val step104 = "step104"
    }
}
