/*
 * Runs a floating red envelope (coin reward) widget in a study room. It is a chain of countdowns,
 * and each one that runs out becomes an unopened envelope the user can tap to claim coins. The
 * envelope list and a matching list of cumulative end times are built when the room initializes.
 * They come either from two 1800-second defaults clipped to the class length, or from JSON saved
 * in SharedPreferences under a key built from the room id. start() runs the current countdown and
 * every tick saves the list again, while stop() saves and cancels. Taps move a three-state click
 * status from floating icon to closed envelope, then opened envelope, then back.
 */
package com.baijiahulian.live.ui.study.redenvelope

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.study.base.BaseView
import com.valravia.android.zenberix_basesdk.util.RxUtils
import com.baijiahulian.live.ui.utils.TimeUtils
import com.baijiahulian.live.ui.utils.ToastUtil
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.growingio.android.sdk.autoburry.VdsAgent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

@SuppressLint("ViewConstructor")
class RedEnvelopeView(context: Context) : BaseView(context), RedEnvelopeDataChange {

    private val viewTag: String = "RedEnvelopeView"

    /**
     * Joined after the room id and viewTag, this forms the SharedPreferences key that holds the
     * envelope list as JSON, so progress is kept per room.
     */
    private val spKey1: String = "redEnvelopeData"
    private val spKey2: String = "inRoomCount"
    private lateinit var progressBar: ProgressBar
    private lateinit var tipView: TextView //红包时间提示语
    private lateinit var countView: TextView //红包个数提示
    private lateinit var suspendRedEnvelopeView: ImageView  //悬浮红包
    private lateinit var closeRedEnvelopeView: ImageView  //封闭红包
    private lateinit var openRedEnvelopeView: ImageView //开启红包
    private lateinit var redEnvelopeContainer: RelativeLayout  //红包容器

    private var disposableCountDown: Disposable? = null
    /**
     * Counts envelopes whose countdown has ended but that are not yet claimed; it drives the badge
     * and decides whether a tap shows the envelope overlay.
     */
    private var unOpenRedEnvelopeCount: Int = 0 //未打开过的红包数量
    /**
     * Claims happen in list order, so this index names the next envelope to claim and also picks
     * which coin image is shown.
     */
    private var clickIndex: Int = 0 //当前点击的是第几个红包
    /**
     * Equals the list size once every countdown has ended, which later checks treat as "nothing
     * left to count down".
     */
    private var redEnvelopeIndex: Int = 0 //当前倒计时红包的序号
    /**
     * Running sum of default durations, compared with the class length; it keeps growing even when
     * a package does not fit.
     */
    private var actualTimeCount: Int = 0 //累计的红包倒计时秒数

    /**
     * Set to 5 at class end when more than one envelope is unclaimed; added to clickIndex it
     * forces the 150-coin image, and any non-zero value makes one tap claim every ended, unopened
     * envelope.
     */
    private var finishFlag: Int = 0 //标记下课了，且有多个红包未被打开

    private var clickStatus: RedEnvelopeClickStatus = RedEnvelopeClickStatus.CLICK_INIT

    private var redEnvelopeList: MutableList<RedEnvelopeModel> = mutableListOf()
    /**
     * durationList[i] is the cumulative second at which envelope i ends, e.g. defaults give 1800
     * and 3600; dividing by 60 gives the minute shown in tips.
     */
    private var durationList: MutableList<Int> = mutableListOf()


    override fun getLayoutId(): Int {
        return R.layout.study_room_red_envelope
    }

    override fun initViews() {
        progressBar = findViewById(R.id.study_room_red_envelope_progress_bar)
        tipView = findViewById(R.id.study_room_red_envelope_tip)
        countView = findViewById(R.id.study_room_red_envelope_count_view)
        suspendRedEnvelopeView = findViewById(R.id.study_room_suspend_red_envelope)
        closeRedEnvelopeView = findViewById(R.id.study_room_red_envelope_close)
        openRedEnvelopeView = findViewById(R.id.study_room_red_envelope_open)
        redEnvelopeContainer = findViewById(R.id.study_room_red_envelope_ic_bg)

        initListenr()
    }

    override fun onLiveRoomInit() {
        initData()
    }

    fun hideContainerIfNotSupport(isSupport: Boolean) {
        visibility = if (isSupport) View.VISIBLE else View.GONE
    }

    /**
     * Each image view reacts only in its matching click status, so a tap on a view left from
     * another stage does nothing.
     */
    private fun initListenr() {
        //悬浮红包点击事件
        suspendRedEnvelopeView.setOnClickListener {
            if (clickStatus == RedEnvelopeClickStatus.CLICK_INIT) {
                clickRedEnvelope()
            }
        }
        //点击打开红包
        closeRedEnvelopeView.setOnClickListener {
            if (clickStatus == RedEnvelopeClickStatus.CLICK_CLOSE_PACKAGE) {
                clickRedEnvelope()
            }
        }
        //打开红包后点击
        openRedEnvelopeView.setOnClickListener {
            if (clickStatus == RedEnvelopeClickStatus.CLICK_OPEN_PACKAGE) {
                clickRedEnvelope()
            }
        }
        // Tapping the backdrop closes the overlay at any stage without claiming; if the envelope
        // was still closed, the unopened count stays and the next floating tap shows it again.
        redEnvelopeContainer.setOnClickListener {
            clickStatus = RedEnvelopeClickStatus.CLICK_INIT
            openRedEnvelopeView.visibility = View.GONE
            closeRedEnvelopeView.visibility = View.GONE
            redEnvelopeContainer.visibility = View.GONE
        }
    }

    /**
     * An empty stored string means no saved progress exists for this room, so defaults are built
     * from the class times.
     */
    private fun initData() {
        if (SharedPreferencesUtil.getInstance()
                .getString(
                    context,
                    liveRoom?.roomInfoData?.getCurRoomId().toString() + viewTag + spKey1,
                    ""
                ) == ""
        ) {
            initDefaultData()
        } else {
            initStoreData()
        }
    }

    fun start() {
        startCurrentRedEnvelopd()
    }

    /**
     * Saving before cancelling keeps the progress of the last tick for the next entry.
     */
    fun stop() {
        storeData()
        unSubscribe()
    }

    /**
     * At class end the timer is cancelled and, if no overlay is showing, a floating tap is
     * simulated: it opens the closed envelope when any are unclaimed, otherwise shows the dialog
     * or toast.
     */
    fun notifyFinishClass(isOver: Boolean) {
        if (isOver) {
            unSubscribe()
            if (clickStatus == RedEnvelopeClickStatus.CLICK_INIT) {
                finishFlag = if (unOpenRedEnvelopeCount > 1) 5 else 0
                clickRedEnvelope()
            }
        }
    }

    /**
     * 初始化默认数据
     * 两次倒计时红包，时间均为30分钟
     */
    private fun initDefaultData() {
        val redPackage1 = RedEnvelopeModel(1800, 50)
        val redPackage2 = RedEnvelopeModel(1800, 100)
        // Class length in seconds, each timestamp converted from milliseconds before subtracting.
        val totalDuration =
            (TimeUtils.formatTimeSec(liveRoom?.classEndTime).time / 1000) - (TimeUtils.formatTimeSec(liveRoom?.clazzStartTime).time / 1000)
        redEnvelopeList = mutableListOf()
        // Example: a 5400-second class keeps both (ends 1800 and 3600); a 2700-second class keeps
        // only the first; a 1200-second class keeps neither and the method returns with an empty
        // list.
        addRedPackage(redPackage1, totalDuration)
        addRedPackage(redPackage2, totalDuration)
        //课程时长不足以放下任何红包时不显示
        if (redEnvelopeList.size <= 0) {
            return
        }
        updateTipViewText(
            String.format(
                context.getString(R.string.live_study_room_red_envelope_tip_2),
                durationList[redEnvelopeIndex] / 60,
                redEnvelopeList[redEnvelopeIndex].coinCount
            )
        )
    }

    private fun addRedPackage(red: RedEnvelopeModel, totalDuration: Long) {
        actualTimeCount += red.duration
        if (actualTimeCount <= totalDuration) {
            redEnvelopeList.add(red)
            durationList.add(actualTimeCount)
        }
    }

    /**
     * 初始化本地存储恢复的数据
     */
    private fun initStoreData() {
        val gson = Gson()
        // A TypeToken is needed because Gson cannot recover the element type of a generic List
        // from the class alone.
        val type: Type = object : TypeToken<List<RedEnvelopeModel?>?>() {}.type
        redEnvelopeList.addAll(
            gson.fromJson<List<RedEnvelopeModel>>(
                SharedPreferencesUtil.getInstance().getString(
                    context,
                    liveRoom?.roomInfoData?.getCurRoomId().toString() + viewTag + spKey1,
                    redEnvelopeList.toString()
                ),
                type
            )
        )
        if (redEnvelopeList.size <= 0) {
            return
        }

        // Rebuilds the cumulative end times and, for each ended envelope, advances the countdown
        // index and counts it as unclaimed or already claimed; this assumes ended and claimed
        // envelopes form a prefix of the list.
        var totalDuration = 0
        redEnvelopeList.forEach {
            totalDuration += it.duration
            durationList.add(totalDuration)
            if (it.isEnd) {
                redEnvelopeIndex++
                if (!it.isOpen) {
                    unOpenRedEnvelopeCount++
                } else {
                    clickIndex++
                }
            }
        }

        //创建红包完毕后，才去考虑红包的设置有没有全部点击
        updateRedEnvelopeCountView()
        // Every countdown has ended, so the bar is shown full by setting max and progress to the
        // same value.
        if (redEnvelopeIndex == redEnvelopeList.size) {
            updateTipViewText(context.getString(R.string.live_study_room_red_envelope_tip_1))
            progressBar.max = 1
            progressBar.progress = 1
        } else {
            // Unclaimed envelopes take priority in the tip over the time of the next countdown.
            if (unOpenRedEnvelopeCount > 0) {
                updateTipViewText(context.getString(R.string.live_study_room_red_envelope_tip_1))
            } else {
                updateTipViewText(
                    String.format(
                        context.getString(R.string.live_study_room_red_envelope_tip_2),
                        durationList[redEnvelopeIndex] / 60,
                        redEnvelopeList[redEnvelopeIndex].coinCount
                    )
                )
            }
        }
    }

    //更新悬浮窗上面的红包个数
    private fun updateRedEnvelopeCountView() {
        if (unOpenRedEnvelopeCount > 0) {
            countView.visibility = View.VISIBLE
            countView.text = unOpenRedEnvelopeCount.toString()
        } else {
            countView.visibility = View.GONE
        }
    }

    /**
     * The bar resumes from the saved currentDuration, so a restored envelope at 1200 of 1800 needs
     * 600 more ticks. The old subscription is disposed first, so only one timer runs. Ticks are
     * delivered on the main thread, where each increments, redraws and saves.
     */
    private fun startCountDown(redEnvelope: RedEnvelopeModel) {
        progressBar.max = redEnvelope.duration
        progressBar.progress = redEnvelope.currentDuration
        RxUtils.unSubscribe(disposableCountDown)
        disposableCountDown =
            Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    redEnvelope.currentDuration++
                    updateProgressBar(redEnvelope.currentDuration, redEnvelope.duration)
                    storeData()
                }
    }

    /**
     * 通过SharedPreferencesUtil存储红包进度，以便再次进入的时候进行页面恢复
     */
    private fun storeData() {
        if (redEnvelopeList.size <= 0) {
            return
        }
        val gson = Gson()
        SharedPreferencesUtil.getInstance().putData(
            context,
            liveRoom?.roomInfoData?.getCurRoomId().toString() + viewTag + spKey1,
            gson.toJson(redEnvelopeList)
        )
    }

    /**
     * Completion is detected by exact equality, which holds because each tick adds one and the
     * timer stops at that point. The envelope is then marked ended, counted as unclaimed, reported
     * by index, and the next countdown begins.
     */
    private fun updateProgressBar(currentDuration: Int, duration: Int) {
        progressBar.progress = currentDuration
        if (currentDuration == duration) {
            RxUtils.unSubscribe(disposableCountDown)
            redEnvelopeList[redEnvelopeIndex].isEnd = true
            unOpenRedEnvelopeCount++
            updateRedEnvelopeCountView()
            updateTipViewText(context.getString(R.string.live_study_room_red_envelope_tip_1))
            //两次倒计时完毕
            if (redEnvelopeIndex == 0) {
                router?.studyRoomReport("6431476743497728")
            }
            if (redEnvelopeIndex == 1) {
                router?.studyRoomReport("6431479778732032")
            }
            startNextRedEnvelopd()
        }
    }

    private fun updateTipViewText(text: String) {
        tipView.text = text
    }

    /**
     * Past the last envelope no timer is started, and redEnvelopeIndex stays equal to the list
     * size.
     */
    private fun startNextRedEnvelopd() {
        redEnvelopeIndex++
        if (redEnvelopeIndex < redEnvelopeList.size) {
            startCountDown(redEnvelopeList[redEnvelopeIndex])
        } else {
            updateTipViewText(context.getString(R.string.live_study_room_red_envelope_tip_1))
        }
    }

    private fun startCurrentRedEnvelopd() {
        if (redEnvelopeIndex < redEnvelopeList.size) {
            startCountDown(redEnvelopeList[redEnvelopeIndex])
        }
    }

    /**
     * Three-step state machine: CLICK_INIT shows the closed envelope, CLICK_CLOSE_PACKAGE opens
     * and claims it, and CLICK_OPEN_PACKAGE hides the overlay.
     */
    private fun clickRedEnvelope() {
        when (clickStatus) {
            (RedEnvelopeClickStatus.CLICK_INIT) -> {
                if (redEnvelopeList.size <= 0) {
                    return
                }
                // With nothing to claim, a toast appears once all countdowns are done; otherwise a
                // dialog shows the next envelope's coins and the minute it ends.
                if (unOpenRedEnvelopeCount == 0) {
                    if (redEnvelopeIndex == redEnvelopeList.size) {
                        showToast()
                    } else {
                        showTipDialog(
                            redEnvelopeList[redEnvelopeIndex].coinCount,
                            durationList[redEnvelopeIndex] / 60
                        )
                    }
                } else {
                    // The status changes only on this branch, so the dialog and toast paths leave
                    // the widget in CLICK_INIT.
                    router?.clearScreen()
                    redEnvelopeContainer.visibility = View.VISIBLE
                    closeRedEnvelopeView.visibility = View.VISIBLE
                    startRedEnvelopeAnimator()
                    clickStatus = RedEnvelopeClickStatus.CLICK_CLOSE_PACKAGE
                }
            }
            (RedEnvelopeClickStatus.CLICK_CLOSE_PACKAGE) -> {
                closeRedEnvelopeView.visibility = View.GONE
                // Image choice: clickIndex 0 gives 50 coins and 1 gives 100; anything higher, or
                // any class-end case with finishFlag 5, gives 150.
                openRedEnvelopeView.setImageResource(
                    when (clickIndex + finishFlag) {
                        0 -> R.drawable.live_ic_study_room_red_envelope_coin_50
                        1 -> R.drawable.live_ic_study_room_red_envelope_coin_100
                        else -> R.drawable.live_ic_study_room_red_envelope_coin_150
                    }
                )
                openRedEnvelopeView.visibility = View.VISIBLE
                redEnvelopeContainer.visibility = View.VISIBLE

                // Claims the envelope at clickIndex: it reports the first or second claim, adds
                // its coins when a lesson number exists, lowers the badge, marks the envelope
                // opened and advances clickIndex. It refreshes the tip when none remain and saves.
                // Any exception is caught and ignored, which skips the remaining steps of that
                // call.
                val function = {
                    if (clickIndex == 0) {
                        router?.studyRoomReport("6431475228436480")
                    }
                    if (clickIndex == 1) {
                        router?.studyRoomReport("6431478343493632")
                    }
                    try {
                        router?.roomParam?.lPExtraInfo?.lessonNumber?.let { router?.addStudyCoin(redEnvelopeList[clickIndex].coinCount, router?.roomParam!!.lPExtraInfo!!.lessonNumber,liveRoom?.currentUser?.number ) }

                        unOpenRedEnvelopeCount--
                        updateRedEnvelopeCountView()
                        redEnvelopeList[clickIndex++].isOpen = true
                        if (unOpenRedEnvelopeCount == 0) {
                            if (redEnvelopeIndex == redEnvelopeList.size) {
                                updateTipViewText(context.getString(R.string.live_study_room_red_envelope_tip_1))
                            } else {
                                updateTipViewText(
                                    String.format(
                                        context.getString(R.string.live_study_room_red_envelope_tip_2),
                                        durationList[redEnvelopeIndex] / 60,
                                        redEnvelopeList[redEnvelopeIndex].coinCount
                                    )
                                )
                            }
                        }
                        storeData()
                    } catch (e: Exception) {
                    }
                }
                //课程结束的时候，如果有多余一个红包未领过，需要领取
                if (finishFlag != 0) {
                    // Runs the claim once for each envelope that was ended and unopened when
                    // checked, so every pending reward is granted in one tap.
                    redEnvelopeList.forEach {
                        if (it.isEnd && !it.isOpen) {
                            function.invoke()
                        }
                    }
                } else {
                    function.invoke()
                }
                clickStatus = RedEnvelopeClickStatus.CLICK_OPEN_PACKAGE
            }
            (RedEnvelopeClickStatus.CLICK_OPEN_PACKAGE) -> {
                // Closing the opened envelope returns to CLICK_INIT, so the floating icon can
                // start the next claim.
                openRedEnvelopeView.visibility = View.GONE
                redEnvelopeContainer.visibility = View.GONE
                clickStatus = RedEnvelopeClickStatus.CLICK_INIT
            }
            else -> {}
        }
    }

    /**
     * The format arguments go in the order minutes and then coins, matching the tip text built
     * elsewhere.
     */
    private fun showTipDialog(coinCount: Int?, duration: Int?) {
        val redEnvelopeTipDialog =
            RedEnvelopeTipDialog(context).setTitle(context.getString(R.string.live_study_room_red_envelope_dialog_title))
                .setContent(
                    String.format(
                        context.getString(R.string.live_study_room_red_envelope_dialog_content),
                        duration,
                        coinCount
                    )
                )
        redEnvelopeTipDialog.show()
        VdsAgent.showDialog(redEnvelopeTipDialog)
    }

    private fun showToast() {
        val toast = ToastUtil.makeCustomToast(
            context, context.getString(R.string.live_study_room_red_envelope_toast),
            Toast.LENGTH_SHORT
        )
        toast.show()
        VdsAgent.showToast(toast)
    }

    /**
     * Grows the closed envelope from the floating position to the centre. Both views are measured
     * with UNSPECIFIED so sizes are known before layout. It moves right by half the spare width
     * and up by half the spare height, scaling from 0 to 1. The pivot at the bottom edge makes it
     * grow upward, and all four animators start together.
     */
    private fun startRedEnvelopeAnimator() {
        val containerView = closeRedEnvelopeView.parent as ViewGroup
        containerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        closeRedEnvelopeView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val containerWidth = containerView.measuredWidth
        val containerHeight = containerView.measuredHeight
        val animatorSet = AnimatorSet()
        val animator1: ObjectAnimator = ObjectAnimator.ofFloat(
            closeRedEnvelopeView,
            "translationX",
            0f,
            ((containerWidth - closeRedEnvelopeView.measuredWidth) / 2).toFloat()
        )
        val animator2: ObjectAnimator = ObjectAnimator.ofFloat(
            closeRedEnvelopeView,
            "translationY",
            0f,
            -((containerHeight - closeRedEnvelopeView.measuredHeight) / 2).toFloat()
        )
        closeRedEnvelopeView.pivotY = closeRedEnvelopeView.measuredHeight.toFloat()
        val animator3: ObjectAnimator =
            ObjectAnimator.ofFloat(closeRedEnvelopeView, "ScaleX", 0f, 1f)
        val animator4: ObjectAnimator =
            ObjectAnimator.ofFloat(closeRedEnvelopeView, "ScaleY", 0f, 1f)
        animatorSet.play(animator1).with(animator2)
        animatorSet.play(animator3).with(animator4)
        animatorSet.start()
    }


    /**
     * Lets callers ask whether any ended envelope is still unclaimed.
     */
    fun isHasRedEnvelopeUnOpen() = unOpenRedEnvelopeCount != 0

    private fun unSubscribe() {
        RxUtils.unSubscribe(disposableCountDown)
    }

    override fun addRedEnvelope(redEnvelopeModel: RedEnvelopeModel) {
        TODO("Not yet implemented")
    }

    override fun addRedEnvelopeList(redEnvelopeModelList: List<RedEnvelopeModel>) {
        TODO("Not yet implemented")
    }

    override fun deleteRedEnvelope(index: Int) {
        TODO("Not yet implemented")
    }

    override fun deleteRedEnvelopeList(id: List<Int>) {
        TODO("Not yet implemented")
    }

    override fun updateRedEnvelope(index: Int, coin: Int, duration: Int) {
        TODO("Not yet implemented")
    }

    override fun findRedEnvelope(index: Int) {
        TODO("Not yet implemented")
    }
}
