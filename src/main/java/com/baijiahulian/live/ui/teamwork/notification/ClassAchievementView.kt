/*
 * Shows a student's class report as an overlay after a quiz ends. Each quiz signal from the live
 * room sends a server request, and a successful reply fills the text and image views, loads a
 * sound and runs an entrance animation. When that animation ends, a five-second countdown runs,
 * and then an exit animation hides the view again. Every ObjectAnimator built here goes into one
 * shared list so that release can cancel it. Release is also wired to the close icon, and it stops
 * the timer, the request, the animators and the sound, but it leaves the quiz subscription
 * running.
 */
package com.baijiahulian.live.ui.teamwork.notification

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.baijiahulian.live.ui.network.ILiveWebServer
import com.baijiahulian.live.ui.teamwork.base.BaseView
import com.baijiahulian.live.ui.teamwork.notification.model.ClassAchievementModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.zenberix.livecore.utils.DisplayUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * The view starts hidden. iLiveWebServer must be assigned before the first quiz signal arrives,
 * because notifyClassAchievementResults reads it through iLiveServer, and reading an unset
 * lateinit throws.
 */
class ClassAchievementView(context: Context) : BaseView(context) {

    private lateinit var classAchievementBgCl: ConstraintLayout
    private lateinit var classAchievementContainerCl: ConstraintLayout
    private lateinit var classAchievementStudentIconIv: AppCompatImageView
    private lateinit var studentIconIv: AppCompatImageView
    private lateinit var answerTotalQuestionCountTv: AppCompatTextView

    // 回答题目个数
    private lateinit var answerCountTv: AppCompatTextView

    // 回答正确个数
    private lateinit var answerCorrectCountTv: AppCompatTextView

    // 金币数
    private lateinit var answerCoinCountTv: AppCompatTextView

    // 金币背景图
    private lateinit var answerCoinCountIv: AppCompatImageView

    // 巨量鱼能值
    private lateinit var answerEnergyValueTv: AppCompatTextView

    // 巨量鱼能值背景图
    private lateinit var answerEnergyValueIv: AppCompatImageView

    // 获得最佳个数
    private lateinit var answerGainBestCountTv: AppCompatTextView

    // 获得最佳背景图
    private lateinit var answerGainBestCountIv: AppCompatImageView

    // 获得表扬个数
    private lateinit var answerPriseCountTv: AppCompatTextView

    // 获得表扬个数 背景图
    private lateinit var answerPriseCountIv: AppCompatImageView

    private lateinit var animatorCountdownCloseLl: LinearLayout
    private lateinit var animatorCountdownCloseTv: TextView
    private lateinit var animatorCountdownCloseIv: ImageView

    /**
     * Holds a single stream. It is null after release and is rebuilt on demand in
     * initClassAchievementData.
     */
    private var mSoundPool: SoundPool? = null    // 音频工具
    /**
     * The sound loaded most recently. The enter path and the exit path each unload the old id
     * before loading a new one, and it is set to 0 when the pool is null.
     */
    private var mPkRankSoundId: Int = 0    // 音频id
    /**
     * Kept so that a new countdown, an error or release can dispose the countdown that is running.
     */
    private var mCountDownDisposable: Disposable? = null

    /**
     * The request subscription, disposed by release so a late reply cannot show the view again.
     */
    private var mClassAchievementDisposable: Disposable? = null

    // 直播服务器接口
    lateinit var iLiveWebServer: ILiveWebServer

    /**
     * Reads the lateinit field directly, so it throws UninitializedPropertyAccessException if
     * iLiveWebServer was never set.
     */
    private val iLiveServer: ILiveWebServer
        get() = iLiveWebServer

    // 直播间路由服务
    var router: LiveRoomRouterListener? = null

    /**
     * Disposed on detach and rebuilt on reattach by onAttachedToWindow.
     */
    private var subscribeOfQuiz: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_class_achievement_view
    }

    override fun initViews() {
        classAchievementBgCl = findViewById(R.id.class_achievement_bg_cl)
        classAchievementContainerCl = findViewById(R.id.class_achievement_container_cl)
        classAchievementStudentIconIv = findViewById(R.id.class_achievement_student_icon_iv_bg)
        studentIconIv = findViewById(R.id.class_achievement_student_icon_iv)
        answerTotalQuestionCountTv = findViewById(R.id.class_achievement_total_question_count_tv)
        answerCountTv = findViewById(R.id.class_achievement_answer_count_tv)
        answerCorrectCountTv = findViewById(R.id.class_achievement_correct_count_tv)
        answerCoinCountTv = findViewById(R.id.class_achievement_coin_tv)
        answerCoinCountIv = findViewById(R.id.class_achievement_coin_iv)
        answerEnergyValueTv = findViewById(R.id.class_achievement_energy_tv)
        answerEnergyValueIv = findViewById(R.id.class_achievement_energy_iv)
        answerGainBestCountTv = findViewById(R.id.class_achievement_best_tv)
        answerGainBestCountIv = findViewById(R.id.class_achievement_best_iv)
        answerPriseCountTv = findViewById(R.id.class_achievement_praise_tv)
        answerPriseCountIv = findViewById(R.id.class_achievement_praise_iv)

        animatorCountdownCloseLl = findViewById(R.id.class_achievement_countdown_close_ll)
        animatorCountdownCloseTv = findViewById(R.id.class_achievement_countdown_close_tv)
        animatorCountdownCloseIv = findViewById(R.id.class_achievement_countdown_close_iv)
        // Closing by hand disposes the countdown inside release, so the exit animation never runs
        // and the view is hidden at once.
        animatorCountdownCloseIv.setOnClickListener {
            release()
        }
        initSound()
        // Stays hidden until a report reply arrives.
        visibility = View.GONE
    }

    private fun initSound() {
        // Both branches cap the pool at one stream at a time. The Builder path is used from
        // Lollipop on, and the older constructor is used below it.
        mSoundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder().setAudioAttributes(
                AudioAttributes.Builder().setUsage(
                    AudioAttributes.USAGE_MEDIA
                ).build()
            ).setMaxStreams(1).build()
        } else {
            SoundPool(1, AudioManager.STREAM_MUSIC, 0)
        }

    }

    override fun onLiveRoomInit() {
        // 监听答题结束的信号
        subscribeOfQuiz = liveRoom?.publishSubjectOfQuiz?.subscribe {
            val teamworkGroupId: String? = liveRoom?.teamworkVM?.teamworkGroupId
            val teamworkId: String? = liveRoom?.teamworkVM?.teamworkId
            val clazzLessonNumber: String? = router?.getRoomParam()?.lPExtraInfo?.lessonNumber
            // Kotlin's nullable toString means that a null anywhere in this chain produces the
            // string "null", not a null reference.
            val roomNumber: String? = liveRoom?.roomInfoData?.getCurRoomId().toString()
            val userNumber: String? = router?.getEnterUserNumber()
            // teamworkGroupId goes into the first parameter, avatarLegionNumber, and teamworkId
            // goes into the second, avatarTeamNumber.
            notifyClassAchievementResults(
                teamworkGroupId,
                teamworkId,
                clazzLessonNumber,
                roomNumber,
                userNumber
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only a subscription that detach has disposed is rebuilt here. A null one, where
        // onLiveRoomInit never ran, is left alone.
        if (subscribeOfQuiz?.isDisposed == true) {
            onLiveRoomInit()
        }
    }

    override fun onDetachedFromWindow() {
        // Stops quiz signals from reaching the view while it is off screen.
        subscribeOfQuiz?.dispose()
        super.onDetachedFromWindow()
    }

    /**
     * @param avatarTeamNumber    教学组id
     * @param avatarLegionNumber  AVATAR 班级id
     * @param clazzLessonNumber    lessonNumber  lesson id
     * @param roomNumber   直播roomID号
     * @param userNumber  学生id
     *
     * 收到课堂报告的信号
     */
    fun notifyClassAchievementResults(
        avatarLegionNumber: String?,
        avatarTeamNumber: String?,
        clazzLessonNumber: String?,
        roomNumber: String?,
        userNumber: String?
    ) {
        // No schedulers are applied here, so the view updates in the success callback depend on
        // the returned stream delivering on the main thread. The empty error handler leaves the
        // view as it was, so after a failure it stays hidden if no report is showing.
        mClassAchievementDisposable = iLiveServer.requestClassAchievementInfo(
            avatarLegionNumber,
            avatarTeamNumber,
            clazzLessonNumber,
            roomNumber,
            userNumber
        )
            .subscribe(
                { classAchievementModel ->
                    visibility = View.VISIBLE
                    // 初始化课堂成就数据
                    initClassAchievementData(classAchievementModel)
                    // Runs after the data is filled, so the labels already hold their final text
                    // while they fade in.
                    startEnterAnimator()
                },
                { }
            )
    }

    private fun initClassAchievementData(classAchievementModel: ClassAchievementModel) {
        // release() nulls the pool, so a report that arrives after a close rebuilds it here, and
        // the !! below then always sees a pool. Loading is asynchronous, and playback happens in
        // the load-complete listener that startEnterAnimator installs.
        if (mSoundPool == null) initSound()
        mSoundPool?.unload(mPkRankSoundId)
        mPkRankSoundId = mSoundPool!!.load(context, R.raw.live_avatar_pk_rank, 1)
        answerTotalQuestionCountTv.text = classAchievementModel.totalQuestionCount.toString()
        answerCountTv.text = classAchievementModel.answerCount.toString()
        answerCorrectCountTv.text = classAchievementModel.correctCount.toString()
        // For example, coinCount 5 shows "+5" and gainBestCount 3 shows "3次". The count labels
        // show the bare number.
        answerCoinCountTv.text = "+${classAchievementModel.coinCount}"
        answerEnergyValueTv.text = "+${classAchievementModel.energyCount}"
        answerGainBestCountTv.text = "${classAchievementModel.gainBestCount}次"
        answerPriseCountTv.text = "${classAchievementModel.priseCount}次"
        // The 12 dp radius is converted to pixels. Glide loads asynchronously, center-crops, then
        // rounds the corners, and on failure it shows the default avatar.
        loadImage(
            context = context,
            url = classAchievementModel.studentIconUrl,
            imageView = studentIconIv,
            radius = DisplayUtils.dip2px(context, 12f)

        )

    }

    /**
     * BitmMap大小设置
     */
    private fun getBitmapDrawables(imageId: Int, inSampleSize: Int): BitmapDrawable {
        // RGB_565 uses two bytes per pixel and has no alpha. An inSampleSize of 2 decodes at half
        // width and half height, so a 400×200 image becomes 200×100, a quarter of the pixels. A
        // value of 1 keeps full size.
        val options = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.RGB_565//表示16位位图
            inJustDecodeBounds = false
            this.inSampleSize = inSampleSize
        }
        val bitmap = BitmapFactory.decodeResource(this@ClassAchievementView.resources, imageId, options)
        return BitmapDrawable(resources, bitmap)
    }


    private fun startEnterAnimator() {
        // The container starts 70 px left of its resting position and slides to 0.
        val translateX = -70f
        // 入场的动画
        classAchievementContainerCl.visibility = View.GONE

        // 巨量鱼初始化
        answerCoinCountTv.visibility = View.GONE
        answerEnergyValueTv.visibility = View.GONE
        answerGainBestCountTv.visibility = View.GONE
        answerPriseCountTv.visibility = View.GONE

        // Fires when a load finishes and plays whichever id is current, here the rank sound loaded
        // in initClassAchievementData.
        mSoundPool?.setOnLoadCompleteListener { soundPool, sampleId, status ->
            mSoundPool?.play(mPkRankSoundId, 1f, 1f, 0, 0, 1f)
        }   // 监听音乐下载完成

        // The createAnimator arguments are target, property, duration, start delay, then the from
        // and to values.
        val containerBgAnim = createAnimator(classAchievementBgCl, "alpha", 300, 0, 0f, 1f)
        containerBgAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // The large images are decoded only after the background fade ends, and the
                // container becomes visible only after that.
                answerCoinCountIv.setImageDrawable(
                    getBitmapDrawables(
                        R.drawable.live_avatar_class_achievement_coin_bg,
                        2

                    )
                )
                answerEnergyValueIv.setImageDrawable(
                    getBitmapDrawables(
                        R.drawable.live_avatar_class_achievement_energy_bg,
                        2
                    )
                )
                answerGainBestCountIv.setImageDrawable(
                    getBitmapDrawables(
                        R.drawable.live_avatar_class_achievement_best_bg,
                        2
                    )
                )
                answerPriseCountIv.setImageDrawable(
                    getBitmapDrawables(
                        R.drawable.live_avatar_class_achievement_praise_bg,
                        2
                    )
                )
                // The default avatar is used only if Glide has not set an image by now, whether
                // from the URL or from its error drawable.
                if (studentIconIv.drawable == null) {
                    studentIconIv.setImageDrawable(
                        getBitmapDrawables(
                            R.drawable.live_avatar_default_icon,
                            2
                        )
                    )
                }
                classAchievementStudentIconIv.setImageDrawable(
                    getBitmapDrawables(
                        R.drawable.class_achievement_student_icon_iv_bg,
                        3
                    )
                )
                // Decoded at full size, unlike the other images here, which are reduced by 2 or 3.
                classAchievementContainerCl.background =
                    getBitmapDrawables(R.drawable.live_avatar_class_achievement_bg, 1)
                classAchievementContainerCl.visibility = View.VISIBLE

            }
        })

        val containerXAnim =
            createAnimator(classAchievementContainerCl, "TranslationX", 300, 300, translateX, 0f)
        val containerAlphaAnim = createAnimator(classAchievementContainerCl, "alpha", 300, 300, 0f, 1f)
        containerAlphaAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                answerCoinCountTv.visibility = View.VISIBLE
                answerEnergyValueTv.visibility = View.VISIBLE
                answerGainBestCountTv.visibility = View.VISIBLE
                answerPriseCountTv.visibility = View.VISIBLE
            }
        })

        val answerCoinCountYAnim = createAnimator(answerCoinCountTv, "TranslationY", 370, 580, 20f, 0f)
        val answerCoinCountAlphaAnim = createAnimator(answerCoinCountTv, "alpha", 370, 580, 0f, 1f)

        val answerEnergyValueYAnim = createAnimator(answerEnergyValueTv, "TranslationY", 370, 580, 20f, 0f)
        val answerEnergyValueAlphaAnim = createAnimator(answerEnergyValueTv, "alpha", 370, 580, 0f, 1f)

        val answerGainBestCountYAnim = createAnimator(answerGainBestCountTv, "TranslationY", 370, 580, 20f, 0f)
        val answerGainBestCountAlphaAnim = createAnimator(answerGainBestCountTv, "alpha", 370, 580, 0f, 1f)

        val answerPriseCountYAnim = createAnimator(answerPriseCountTv, "TranslationY", 370, 580, 20f, 0f)
        val answerPriseCountAlphaAnim = createAnimator(answerPriseCountTv, "alpha", 370, 580, 0f, 1f)

        // All the children start together, but their start delays stagger them. Setting the set's
        // duration to 850 below replaces each child's own 300 or 370 ms and keeps the delays. The
        // background fades from 0 to 850 ms, the container from 300 to 1150 ms and the labels from
        // 580 to 1430 ms. Because the container stays GONE until 850 ms, it appears partway
        // through its fade, and the labels appear at 1150 ms.
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            containerBgAnim, containerXAnim, containerAlphaAnim,
            answerCoinCountYAnim, answerCoinCountAlphaAnim,
            answerEnergyValueYAnim, answerEnergyValueAlphaAnim,
            answerGainBestCountYAnim, answerGainBestCountAlphaAnim,
            answerPriseCountYAnim, answerPriseCountAlphaAnim
        )
        animatorSet.duration = 850
        // The set ends with its last child, at about 1430 ms, and then the five-second countdown
        // starts.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // 添加定时器
                startCountDownTime(0, 5)
            }
        })
        animatorSet.start()
    }


    private fun startOutAnimator() {
        mSoundPool?.unload(mPkRankSoundId)
        // Set to 0 when release has already cleared the pool.
        mPkRankSoundId = mSoundPool?.load(context, R.raw.live_avatar_answer_animator_out, 1) ?: 0
        mSoundPool?.setOnLoadCompleteListener { soundPool, sampleId, status ->
            mSoundPool?.play(mPkRankSoundId, 1f, 1f, 0, 0, 1f)
        }   // 监听音乐下载完成
        val containerXAnim =
            createAnimator(classAchievementContainerCl, "TranslationX", 120, 0, 0f, 100f)
        val containerAlphaAnim = createAnimator(classAchievementContainerCl, "alpha", 120, 0, 1f, 0f)
        val containerBgAnim = createAnimator(classAchievementBgCl, "alpha", 200, 80, 1f, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(containerXAnim, containerAlphaAnim, containerBgAnim)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // Each enter animation adds 11 animators and each exit adds 3, and this clear is
                // the only place the list is emptied.
                visibility = View.GONE
                animatorList.clear()
            }
        })
        animatorSet.start()
    }

    /**
     * Holds every animator from createAnimator, both enter and exit, so cancelAnimator can reach
     * them.
     */
    private var animatorList: MutableList<ObjectAnimator> = ArrayList()

    private fun createAnimator(
        target: Any,
        type: String,
        duration: Long,
        starDelay: Long,
        vararg value: Float
    ): ObjectAnimator {
        // ofFloat finds the setter from the property name, so "TranslationX" maps to
        // setTranslationX and "alpha" to setAlpha. The value array holds the from and to values.
        val animator = ObjectAnimator.ofFloat(target, type, *value)
        animator.duration = duration
        animator.startDelay = starDelay
        animatorList.add(animator)
        return animator
    }


    private fun loadImage(context: Context, url: String?, imageView: ImageView, radius: Int) {
        Glide.with(context)
            .load(url)
            .apply(
                RequestOptions()
                    .transform(
                        MultiTransformation(
                            CenterCrop(),
                            RoundedCorners(radius)
                        )
                    )
                    .error(R.drawable.live_avatar_default_icon)
            )
            .into(imageView)
    }


    /**
     * 开始定时
     */
    private fun startCountDownTime(initialDelay: Long, timeSeconds: Long) {
        // Disposes any countdown that is already running, so only one ever ticks.
        cancelCountDownTime()
        // interval emits 0, 1, 2 and so on every second after initialDelay. take and map turn this
        // into a countdown: timeSeconds 5 emits 5, 4, 3, 2, 1, 0 over about five seconds, then
        // completes. Ticks run on the computation scheduler and are delivered on the main thread.
        Observable.interval(initialDelay, 1, TimeUnit.SECONDS)
            .take(timeSeconds + 1)
            .map { aLong -> timeSeconds - aLong }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // Stored as soon as the subscription starts, so cancelCountDownTime and
                    // release can dispose it before the first tick.
                    mCountDownDisposable = d
                }

                override fun onNext(aLong: Long) {
                    notifyCountDownTimeUpdate(aLong)
                }

                override fun onError(e: Throwable) {
                    // An error only stops the timer. The exit animation is not started, so the
                    // overlay stays on screen.
                    cancelCountDownTime()
                }

                override fun onComplete() {
                    // Reached only after 0 has been shown and only if the countdown was not
                    // disposed first.
                    notifyCountDownTimeFinished()
                }
            })
    }

    /**
     * 取消定时
     */
    private fun cancelCountDownTime() {
        if (mCountDownDisposable != null && !mCountDownDisposable!!.isDisposed) {
            mCountDownDisposable!!.dispose()
        }
    }

    private fun notifyCountDownTimeUpdate(timeSeconds: Long) {
        animatorCountdownCloseLl.visibility = View.VISIBLE
        // For example, 3 shows "3s". The close row becomes visible on the first tick.
        animatorCountdownCloseTv.text = timeSeconds.toString() + "s"
    }

    private fun notifyCountDownTimeFinished() {
        animatorCountdownCloseLl.visibility = View.GONE
        startOutAnimator()  // 退场动画
    }


    override fun release() {
        // With the countdown disposed, onComplete never runs, so the exit animation is skipped.
        mCountDownDisposable?.dispose()
        mClassAchievementDisposable?.dispose()
        cancelAnimator()
        mSoundPool?.stop(mPkRankSoundId)
        // Frees the pool's native resources. Nulling the field makes initClassAchievementData
        // build a new one for the next report.
        mSoundPool?.release()
        mSoundPool = null
        visibility = View.GONE
    }

    /**
     * Animators that have ended are skipped. Those still in the list stay there until an exit
     * animation finishes.
     */
    private fun cancelAnimator() {
        for (i in animatorList.indices) {
            if (animatorList[i].isRunning) {
                animatorList[i].cancel()
            }
        }
    }
}
