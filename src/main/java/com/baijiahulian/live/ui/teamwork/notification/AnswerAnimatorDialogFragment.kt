/*
 * Shows a full-screen, non-focusable dialog that animates the result of one answer, plays a result
 * sound, counts down three seconds, then animates itself out and dismisses. newInstance packs the
 * result into arguments, and onCreateView reads them, builds the sound pool and calls initView.
 * initView binds the views, then picks images, colors, texts and the sound in
 * initAnimatorResources before running startEnterAnimator. The entrance set fades the background
 * and slides the card in; when the background fade ends it starts the count, score or star
 * sub-animation chosen by examinationType, and when the whole set ends the countdown runs, whose
 * completion triggers startOutAnimator. Every ObjectAnimator is kept in animatorList so that
 * release, called from onDestroy, can cancel them, dispose the timer, free the sound pool and
 * report completion to notificationUtils and answerAnimatorListener.
 */
package com.baijiahulian.live.ui.teamwork.notification

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.teamwork.notification.model.AnswerResultModel
import com.zenberix.livecore.utils.DisplayUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * The caller must set notificationUtils before the dialog is shown, because the entrance animation
 * and release both call it. The arguments must hold answerResultModel, or initView fails on the
 * uninitialized lateinit field.
 */
class AnswerAnimatorDialogFragment: DialogFragment() {

    private var answerResultDisposable: Disposable ?= null
    /**
     * Holds the countdown subscription so that cancelCountDownTime and release can dispose it.
     */
    private var mCountDownDisposable: Disposable? = null

    private lateinit var animatorViewBgCl: ConstraintLayout
    private lateinit var animatorContainerCl :ConstraintLayout
    private lateinit var animatorIconTutuIv: AppCompatImageView
    private lateinit var animatorIconTitleIv: AppCompatImageView
    private lateinit var animatorRightCountTv: AppCompatTextView
    private lateinit var animatorRightScoreTv: AppCompatTextView
    private lateinit var animatorRightStar1Iv: AppCompatImageView
    private lateinit var animatorRightStar2Iv: AppCompatImageView
    private lateinit var animatorRightStar3Iv: AppCompatImageView
    private lateinit var animatorRightStar4Iv: AppCompatImageView
    private lateinit var animatorRightStar5Iv: AppCompatImageView
    private lateinit var animatorContextTv: AppCompatTextView
    private lateinit var animatorContextCorrectTv: AppCompatTextView
    private lateinit var animatorCoinBgIv: AppCompatImageView
    private lateinit var animatorCoinTv: AppCompatTextView
    private lateinit var animatorEnergyBgIv: AppCompatImageView
    private lateinit var animatorEnergyTv: AppCompatTextView
    private lateinit var animatorCountdownCloseLl: LinearLayout
    private lateinit var animatorCountdownCloseTv: TextView
    private lateinit var animatorCountdownCloseIv: ImageView

    private lateinit var answerResultModel: AnswerResultModel
    /**
     * This argument flag is kept apart from answerResultModel.isCorrect. The result branch is
     * chosen by the model's flag; this flag only decides, for examinationType 1, whether the count
     * title and count text are set.
     */
    private var isCorrect = false
    /**
     * When false, initAnimatorResources selects the no-answer resources whatever the model's
     * fields hold.
     */
    private var isFinished = false
    private var myAnswer: String?=null
    private var correctAnswer: String?=null

    private var mSoundPool: SoundPool? = null
    /**
     * Holds the id returned by SoundPool.load. startOutAnimator overwrites it, so the
     * load-complete listener and release always refer to the sound loaded last.
     */
    private var mAnswerResultSoundId = 0

    /**
     * Holds every animator made through createAnimator, including ones never started, such as star
     * animators left out of the played set. The list is cleared only in release.
     */
    private val animatorList = mutableListOf<ObjectAnimator>()

    /**
     * Receives false when the entrance background fade starts, and true when the exit set ends and
     * again in release.
     */
    lateinit var notificationUtils: NotificationUtils

    /**
     * Invoked once per release call, so it runs when the fragment is destroyed, whether the dialog
     * closed by timer, by the close icon or through the host.
     */
    var answerAnimatorListener: (() -> Unit)?= null

    override fun onStart() {
        super.onStart()

        // Window settings are applied in onStart because the dialog and its window exist by then.
        // Full width and height with left gravity make the dialog cover the screen.
        dialog!!.window!!.also{
            val layout = it.attributes
            layout.gravity = Gravity.LEFT
            layout.height = ViewGroup.LayoutParams.MATCH_PARENT
            layout.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = layout
            // FLAG_NOT_FOCUSABLE keeps the dialog from taking input focus, so key input is not
            // taken from the window behind while the animation plays.
            it.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            adjustWindow(it)
            // The transparent background leaves only the inflated layout visible.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * Hides the navigation bar on every version. From API 16 it also hides the status bar and lays
     * content out behind both bars with stable insets, so the overlay spans the full display.
     */
    private fun adjustWindow(window: Window){

        val decorView = window.decorView
        var uiOptions = decorView.systemUiVisibility
        uiOptions = uiOptions or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                uiOptions = uiOptions or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                uiOptions = uiOptions or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                uiOptions = uiOptions or View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        decorView.systemUiVisibility = uiOptions
    }



    /**
     * Builds a fresh fragment from the given values and uses none of this instance's state.
     * answerList is read only when it has at least two items: index 0 becomes myAnswer and index 1
     * correctAnswer. A shorter or null list leaves both keys absent, so both fields stay null and
     * the answer comparison text is never shown.
     */
    fun newInstance(isCorrect: Boolean, isFinished: Boolean, answerResultModel: AnswerResultModel, answerList: List<String> ?= null): AnswerAnimatorDialogFragment{
        val args = Bundle()
        args.putBoolean("isCorrect", isCorrect)
        args.putBoolean("isFinished", isFinished)
        args.putSerializable("answerResultModel", answerResultModel)

        answerList?.let {
            if(it.size>=2){
                args.putString("myAnswer",answerList[0])
                args.putString("correctAnswer",answerList[1])
            }
        }

        val fragment = AnswerAnimatorDialogFragment()
        fragment.arguments = args
        return fragment

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_avatar_answer_animator_view, container, true)

        // The arguments must be read before initView, since initAnimatorResources and
        // startEnterAnimator use these fields. A missing answerResultModel key makes the non-null
        // cast throw.
        arguments?.let {
            isCorrect = it.getBoolean("isCorrect")
            isFinished = it.getBoolean("isFinished")
            answerResultModel = it.getSerializable("answerResultModel") as AnswerResultModel
            myAnswer = it.getString("myAnswer")
            correctAnswer = it.getString("correctAnswer")
        }
        // initSound must run before initView, because initAnimatorResources calls load on
        // mSoundPool with a non-null assertion.
        initSound()
        initView(view)

        return view
    }

    /**
     * Creates a pool limited to one stream, so at most one sound plays at a time. API 21 and above
     * use the builder with media usage; older versions use the legacy constructor on the music
     * stream.
     */
    private fun initSound(){
        mSoundPool = if(Build.VERSION.SDK_INT >= 21) {
            val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            SoundPool.Builder().setAudioAttributes(audioAttributes).setMaxStreams(1).build()

        }else {
            SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
    }




    /**
     * Binds every view first, because initAnimatorResources and startEnterAnimator both
     * dereference these lateinit fields. Resources must be applied before the entrance starts,
     * since the entrance plays the sound id stored by the resources step.
     */
    fun initView(view: View) {
        animatorViewBgCl = view.findViewById(R.id.live_avtar_answer_animator_view_bg)
        animatorContainerCl = view.findViewById(R.id.answer_animator_container_cl)
        animatorIconTutuIv = view.findViewById(R.id.answer_animator_icon_tutu_iv)
        animatorIconTitleIv = view.findViewById(R.id.answer_animator_icon_title_iv)
        animatorRightCountTv = view.findViewById(R.id.answer_animator_answer_right_count_tv)
        animatorRightScoreTv = view.findViewById(R.id.answer_animator_answer_right_score_tv)
        animatorRightStar1Iv = view.findViewById(R.id.answer_animator_answer_right_star1_iv)
        animatorRightStar2Iv = view.findViewById(R.id.answer_animator_answer_right_star2_iv)
        animatorRightStar3Iv = view.findViewById(R.id.answer_animator_answer_right_star3_iv)
        animatorRightStar4Iv = view.findViewById(R.id.answer_animator_answer_right_star4_iv)
        animatorRightStar5Iv = view.findViewById(R.id.answer_animator_answer_right_star5_iv)
        animatorContextTv = view.findViewById(R.id.answer_animator_context_tv)
        animatorContextCorrectTv = view.findViewById(R.id.answer_animator_context_correct_tv)
        animatorCoinBgIv = view.findViewById(R.id.answer_animator_coin_bg_iv)
        animatorCoinTv = view.findViewById(R.id.answer_animator_coin_tv)
        animatorEnergyBgIv = view.findViewById(R.id.answer_animator_energy_bg_iv)
        animatorEnergyTv = view.findViewById(R.id.answer_animator_energy_tv)
        animatorCountdownCloseLl = view.findViewById(R.id.answer_animator_countdown_close_ll)
        animatorCountdownCloseTv = view.findViewById(R.id.answer_animator_countdown_close_tv)
        animatorCountdownCloseIv = view.findViewById(R.id.answer_animator_countdown_close_iv)

        initAnimatorResources(isCorrect, isFinished, answerResultModel,myAnswer, correctAnswer)
        startEnterAnimator()
        // The close icon dismisses at once and skips the exit animation. Cleanup then comes from
        // onDestroy calling release.
        animatorCountdownCloseIv.setOnClickListener { dismissAllowingStateLoss() }
    }


    /**
     * Entrance timeline: the background fades in over 0–300 ms. At 300 ms the card slides and
     * fades in over 300 ms, and the icon and title grow in over 240 ms. The coin and energy texts
     * rise and fade in from 580 to 950 ms, after which the close row appears and the countdown
     * starts.
     */
    private fun startEnterAnimator() {
        // Everything revealed later starts hidden. Each reveal sets VISIBLE in an onAnimationStart
        // listener, so these views never show at rest before their animation begins.
        animatorContainerCl.visibility = View.GONE
        animatorCoinTv.visibility = View.GONE
        animatorEnergyTv.visibility = View.GONE
        animatorRightCountTv.visibility = View.GONE
        animatorRightScoreTv.visibility = View.GONE
        animatorRightStar1Iv.visibility = View.GONE
        animatorRightStar2Iv.visibility = View.GONE
        animatorRightStar3Iv.visibility = View.GONE
        animatorRightStar4Iv.visibility = View.GONE
        animatorRightStar5Iv.visibility = View.GONE
        animatorCountdownCloseLl.visibility = View.GONE

        // Plays the result sound loaded in initAnimatorResources once loading completes. sampleId
        // and status are not checked, so it plays mAnswerResultSoundId whichever load finished.
        mSoundPool?.setOnLoadCompleteListener { soundPool, sampleId, status ->
            if(mSoundPool != null){
                mSoundPool!!.play(mAnswerResultSoundId, 1f, 1f, 0, 0, 1f)
            }
        }

        val bgAnimator = createAnimator(animatorViewBgCl, "alpha", 300, 0, 0f, 1f)
        bgAnimator.addListener(object:AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                notificationUtils.setIsAnimatorFinished(false)
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)

                // The sub-animation runs alongside the card entrance. examinationType 3 with
                // voiceDisplayType 1 shows the score, examinationType 3 with voiceDisplayType 2
                // shows starLevel stars, and examinationType 1 shows the count; other types show
                // none of them.
                if (answerResultModel.examinationType == 3){
                    if (answerResultModel.voiceDisplayType == 1){
                        startRightScoreAnimator()
                    }
                    if (answerResultModel.voiceDisplayType == 2){
                        startStarAnimator(answerResultModel.starLevel)
                    }
                } else if (answerResultModel.examinationType == 1){
                    startRightCountAnimator()
                }
            }
        })
        // Keyframes -70, 30, -30, 20, -20 and 0 px make the card overshoot and settle around its
        // place with shrinking swings within 300 ms.
        val translateInAnimator = createAnimator(animatorContainerCl, "TranslationX", 300, 0, -70f, 30f, -30f, 20f, -20f, 0f)
        val alphaInAnimator = createAnimator(animatorContainerCl, "alpha", 300, 0, 0f, 1f)
        translateInAnimator.addListener(object: AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                animatorContainerCl.visibility = View.VISIBLE
            }
        })

        val cardBgScaleXInAnimator = createAnimator(animatorIconTutuIv, "scaleX", 240, 0, 0f, 1f)
        val cardBgScaleYInAnimator = createAnimator(animatorIconTutuIv, "scaleY", 240, 0, 0f, 1f)
        val cardBgAlphaInAnimator = createAnimator(animatorIconTutuIv, "alpha", 240, 0, 0f, 1f)
        // With the pivot at the left edge and 136 dp down, the icon grows out of that point
        // instead of from its centre.
        animatorIconTutuIv.pivotX = 0f
        animatorIconTutuIv.pivotY = DisplayUtils.dip2px(context,136f).toFloat()
        val cardIconTitleTranslateInAnimator = createAnimator(animatorIconTitleIv, "TranslationX", 240, 0, -70f, 0f)
        val cardIconTitleAlphaInAnimator = createAnimator(animatorIconTitleIv, "alpha", 240, 0, 0f, 1f)
        val cardCoinAlphaInAnimator = createAnimator(animatorCoinTv, "alpha", 370, 280, 0f, 1f)
        val cardEnergyAlphaInAnimator = createAnimator(animatorEnergyTv, "alpha", 370, 280, 0f, 1f)
        val cardCoinTransYInAnimator = createAnimator(animatorCoinTv, "TranslationY", 370, 280, 10f, 0f)
        val cardEnergyTransYInAnimator = createAnimator(animatorEnergyTv, "TranslationY", 370, 280, 10f, 0f)

        // Only the coin alpha animator reveals the texts. The energy animators share its 280 ms
        // delay, so both texts appear together when it starts.
        cardCoinAlphaInAnimator.addListener(object: AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                animatorCoinTv.visibility = View.VISIBLE
                animatorEnergyTv.visibility = View.VISIBLE
            }
        })

        // play(...).with(...) starts all of these together, and after(bgAnimator) holds them until
        // the background fade ends.
        val animatorInSet = AnimatorSet()
                .also{
                    it.play(translateInAnimator)
                            .with(alphaInAnimator)
                            .with(cardBgScaleXInAnimator)
                            .with(cardBgAlphaInAnimator)
                            .with(cardBgScaleYInAnimator)
                            .with(cardIconTitleTranslateInAnimator)
                            .with(cardIconTitleAlphaInAnimator)
                            .with(cardCoinAlphaInAnimator)
                            .with(cardEnergyAlphaInAnimator)
                            .with(cardCoinTransYInAnimator)
                            .with(cardEnergyTransYInAnimator)
                            .after(bgAnimator)
                }
        // The close row and the countdown appear only when the whole set has ended, including the
        // delayed coin and energy texts.
        animatorInSet.addListener(object: AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                animatorCountdownCloseLl.visibility = View.VISIBLE
                // Zero initial delay and three seconds: the label shows 3s, 2s, 1s and 0s, and
                // then the dialog exits.
                startCountDownTime(0,3)
            }
        })
        animatorInSet.start()

    }

    /**
     * A thin factory for float property animators. The property name is resolved to a setter on
     * the target, as with alpha, scaleX and TranslationX here. Each result is recorded in
     * animatorList so that release can cancel it.
     */
    private fun createAnimator(target: Any, type: String, duration: Long, startDelay: Long, vararg value: Float): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(target, type, *value)
                .also{
                    it.duration = duration
                    it.startDelay = startDelay
                }
        animatorList.add(animator)
        return animator
    }


    /**
     * Exit timeline: the card slides 100 px right and fades out over 0–120 ms, while the
     * background fades from 180 to 380 ms. When that fade ends, the dialog dismisses itself.
     */
    private fun startOutAnimator(){
        // Loading replaces the stored id and the load listener. The exit sound plays once it is
        // ready, and release later uses this id rather than the result sound's.
        mAnswerResultSoundId = mSoundPool!!.load(context, R.raw.live_avatar_answer_out, 1)
        mSoundPool!!.setOnLoadCompleteListener {
            soundPool, sampleId, status ->
            if(mSoundPool != null){
            mSoundPool!!.play(mAnswerResultSoundId, 1f, 1f, 0, 0, 1f)
            }
        }
        val translateOutAnimator = createAnimator(animatorContainerCl, "TranslationX", 120, 0, 0f, 100f)
        val alphaOutAnimator = createAnimator(animatorContainerCl, "alpha", 120, 0, 1f, 0f)
        // The also block overrides the duration and delay passed to createAnimator, so the
        // effective delay is 180 ms, not 80.
        val alpha2OutAnimator = createAnimator(animatorViewBgCl, "alpha", 200, 80, 1f, 0f).also{
            it.duration=200
            it.startDelay=180
        }
        alpha2OutAnimator.addListener(object: AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // dismissAllowingStateLoss avoids an exception if the host state has already been
                // saved, since this runs from an animation callback.
                dismissAllowingStateLoss()
            }
        })

        val animatorOutSet = AnimatorSet()
                .also{
                    it.playTogether(translateOutAnimator, alphaOutAnimator, alpha2OutAnimator)
                }
        animatorOutSet.addListener(object: AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // Marks the sequence finished after all three exit animators end. release repeats
                // the same call on destroy.
                notificationUtils.setIsAnimatorFinished(true)
            }
        })
                animatorOutSet.start()

    }

    //如串演答对动画展示
    private fun startRightCountAnimator(){
        // Count reveal: the text fades in while shrinking from three times its size to normal in
        // 300 ms. startEnterAnimator starts it only when examinationType is 1.
        val animator1 = createAnimator(animatorRightCountTv, "alpha", 300, 0, 0f, 1f)
        val animator2 = createAnimator(animatorRightCountTv, "scaleX", 300, 0, 3f, 1f)
        val animator3 = createAnimator(animatorRightCountTv, "scaleY", 300, 0, 3f, 1f)
        animator1.addListener(object: AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                animatorRightCountTv.visibility = View.VISIBLE
            }
        })
        AnimatorSet().let{animatorSet ->
            animatorSet.playTogether(animator1, animator2, animator3)
            animatorSet.duration = 300
            animatorSet.start()
        }
    }

    //语音测评分数动画展示
    private fun startRightScoreAnimator(){
        // Applies the same shrink-in as the count to the score text set from mScore. It is started
        // only for examinationType 3 with voiceDisplayType 1.
        val animator1 = createAnimator(animatorRightScoreTv, "alpha", 300, 0, 0f, 1f)
        val animator2 = createAnimator(animatorRightScoreTv, "scaleX", 300, 0, 3f, 1f)
        val animator3 = createAnimator(animatorRightScoreTv, "scaleY", 300, 0, 3f, 1f)
        animator1.addListener(object: AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                animatorRightScoreTv.visibility = View.VISIBLE
            }
        })
        AnimatorSet().let{animatorSet ->
            animatorSet.playTogether(animator1, animator2, animator3)
            animatorSet.duration = 300
            animatorSet.start()
        }
    }

    //语音测评星星动画展示
    private fun startStarAnimator(starNum: Int){
        // Builds five staggered reveals, one per star, each starting 150 ms after the previous
        // one; starNum picks how many of them play.
        val animator1 = createAnimator(animatorRightStar1Iv, "alpha", 150, 0, 0f, 1f)
        val animator2 = createAnimator(animatorRightStar1Iv, "scaleX", 150, 0, 3f, 1f)
        val animator3 = createAnimator(animatorRightStar1Iv, "scaleY", 150, 0, 3f, 1f)
        animator1.addListener(object: AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                animatorRightStar1Iv.visibility = View.VISIBLE
            }
        })


        val animator4 = createAnimator(animatorRightStar2Iv, "alpha", 150, 150, 0f, 1f)
        val animator5 = createAnimator(animatorRightStar2Iv, "scaleX", 150, 150, 3f, 1f)
        val animator6 = createAnimator(animatorRightStar2Iv, "scaleY", 150, 150, 3f, 1f)
        animator4.addListener(object: AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                animatorRightStar2Iv.visibility = View.VISIBLE
            }
        })

        val animator7 = createAnimator(animatorRightStar3Iv, "alpha", 150, 300, 0f, 1f)
        val animator8 = createAnimator(animatorRightStar3Iv, "scaleX", 150, 300, 3f, 1f)
        val animator9 = createAnimator(animatorRightStar3Iv, "scaleY", 150, 300, 3f, 1f)
        animator7.addListener(object: AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                animatorRightStar3Iv.visibility = View.VISIBLE
            }
        })

        val animator10 = createAnimator(animatorRightStar4Iv, "alpha", 150, 450, 0f, 1f)
        val animator11 = createAnimator(animatorRightStar4Iv, "scaleX", 150, 450, 3f, 1f)
        val animator12 = createAnimator(animatorRightStar4Iv, "scaleY", 150, 450, 3f, 1f)
        animator10.addListener(object: AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                animatorRightStar4Iv.visibility = View.VISIBLE
            }
        })

        val animator13 = createAnimator(animatorRightStar5Iv, "alpha", 150, 600, 0f, 1f)
        val animator14 = createAnimator(animatorRightStar5Iv, "scaleX", 150, 600, 3f, 1f)
        val animator15 = createAnimator(animatorRightStar5Iv, "scaleY", 150, 600, 3f, 1f)
        animator13.addListener(object: AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                animatorRightStar5Iv.visibility = View.VISIBLE
            }
        })


        // A starNum from 1 to 5 plays that many stars, starting from the first. Any other value
        // leaves the set empty, so no star appears, though all fifteen animators are still in
        // animatorList.
        AnimatorSet().let{animatorSet ->
            when(starNum){
                1 -> {
                    animatorSet.playTogether(animator1, animator2, animator3)
                }
                2 -> {
                    animatorSet.playTogether(animator1, animator2, animator3,animator4, animator5, animator6)
                }
                3 -> {
                    animatorSet.playTogether(animator1, animator2, animator3,animator4, animator5, animator6,animator7, animator8, animator9)
                }
                4 -> {
                    animatorSet.playTogether(animator1, animator2, animator3,animator4, animator5, animator6,animator7, animator8, animator9,animator10, animator11, animator12)
                }
                5 -> {
                    animatorSet.playTogether(animator1, animator2, animator3,animator4, animator5, animator6,animator7, animator8, animator9,animator10, animator11, animator12,animator13, animator14, animator15)
                }
            }
            // AnimatorSet.setDuration applies to each child, so every star lasts 550 ms while
            // keeping its own delay. For three stars, the last one starts at 300 ms and ends at
            // 850 ms.
            animatorSet.duration = 550
            animatorSet.start()
        }
    }

    //动画初始化资源数据
    private fun initAnimatorResources(isCorrect: Boolean, isFinished: Boolean, answerResultModel: AnswerResultModel, myAnswer:String?, correctAnswer: String?){
        // Resource selection has three outcomes. Not finished gives the no-answer look; finished
        // and marked correct by the model, or showing a streak, gives the right look; finished
        // otherwise gives the wrong look. Each branch loads the matching sound and stores its id
        // for the entrance listener.
        animatorCoinTv.text = "+" + answerResultModel.mCoin
        animatorEnergyTv.text = "+" + answerResultModel.mEnergy

        // showMsg is the default message. Only the wrong-answer branch for examinationType 0 or 2
        // replaces it.
        animatorContextTv.text = answerResultModel.showMsg
        //默认文字的颜色
        animatorContextTv.setTextColor(Color.parseColor("#EFAF39"))
        // The correct-answer line starts hidden and is shown only in that wrong-answer branch when
        // both answers are present.
        animatorContextCorrectTv.visibility = View.GONE
        if(isFinished){
            // This branch follows the model's isCorrect, not the fragment's isCorrect argument.
            if (answerResultModel.isCorrect){
                //答对
                mAnswerResultSoundId = mSoundPool!!.load(context, R.raw.live_avatar_answer_right, 1)
                animatorContextTv.setTextColor(Color.parseColor("#EFAF39"))
                animatorCoinTv.setTextColor(Color.parseColor("#F59F00"))
                animatorEnergyTv.setTextColor(Color.parseColor("#F59F00"))
                animatorContainerCl.setBackgroundResource(R.drawable.live_avatar_popup_bg_answer_right)
                animatorIconTutuIv.setImageResource(R.drawable.live_avatar_icon_tutu_answer_right)
                animatorIconTitleIv.setImageResource(R.drawable.live_avatar_icon_title_answer_right)
                animatorCoinBgIv.setImageResource(R.drawable.live_avatar_coin_bg_answer_right)
                animatorEnergyBgIv.setImageResource(R.drawable.live_avatar_energy_bg_answer_right)

                // Uses the argument flag: for examinationType 1, the count title and text are set
                // only when the argument is false. When it is true, the default right title stays.
                if (answerResultModel.examinationType == 1 && !isCorrect){
                    animatorIconTitleIv.setImageResource(R.drawable.live_avatar_icon_title_answer_right_count)
                    animatorRightCountTv.text = answerResultModel.mCount.toString()
                }
                // For examinationType 3, voiceDisplayType 1 sets the score title and text and
                // voiceDisplayType 2 the star title. The stars themselves come from
                // startStarAnimator.
                if (answerResultModel.examinationType == 3 && answerResultModel.voiceDisplayType == 1){
                    animatorIconTitleIv.setImageResource(R.drawable.live_avatar_icon_title_answer_right_score)
                    animatorRightScoreTv.text = answerResultModel.mScore
                }
                if (answerResultModel.examinationType == 3 && answerResultModel.voiceDisplayType == 2){
                    animatorIconTitleIv.setImageResource(R.drawable.live_avatar_icon_title_answer_right_star)
                }
            } else if (answerResultModel.examinationType == 1 && answerResultModel.mCount > 0){
                //串演连对动画
                mAnswerResultSoundId = mSoundPool!!.load(context, R.raw.live_avatar_answer_right, 1)
                // A wrong answer in examinationType 1 with a positive mCount gets the right-answer
                // look, the right sound and the count title. For example, mCount 4 shows 4, while
                // mCount 0 falls through to the wrong branch.
                animatorContextTv.setTextColor(Color.parseColor("#EFAF39"))
                animatorCoinTv.setTextColor(Color.parseColor("#F59F00"))
                animatorEnergyTv.setTextColor(Color.parseColor("#F59F00"))
                animatorContainerCl.setBackgroundResource(R.drawable.live_avatar_popup_bg_answer_right)
                animatorIconTutuIv.setImageResource(R.drawable.live_avatar_icon_tutu_answer_right)
                animatorCoinBgIv.setImageResource(R.drawable.live_avatar_coin_bg_answer_right)
                animatorEnergyBgIv.setImageResource(R.drawable.live_avatar_energy_bg_answer_right)
                animatorIconTitleIv.setImageResource(R.drawable.live_avatar_icon_title_answer_right_count)
                animatorRightCountTv.text = answerResultModel.mCount.toString()
            } else {
                //答错
                mAnswerResultSoundId = mSoundPool!!.load(context, R.raw.live_avatar_answer_wrong, 1)
                // Wrong-answer look: the coin and energy texts get different colors, and the wrong
                // sound has been loaded.
                animatorCoinTv.setTextColor(Color.parseColor("#989898"))
                animatorEnergyTv.setTextColor(Color.parseColor("#F59F00"))
                animatorContainerCl.setBackgroundResource(R.drawable.live_avatar_popup_bg_answer_wrong)
                animatorIconTutuIv.setImageResource(R.drawable.live_avatar_icon_tutu_answer_wrong)                //图片资源
                animatorIconTitleIv.setImageResource(R.drawable.live_avatar_icon_title_answer_wrong)             //图片资源
                animatorCoinBgIv.setImageResource(R.drawable.live_avatar_coin_bg_answer_wrong)
                animatorEnergyBgIv.setImageResource(R.drawable.live_avatar_energy_bg_answer_wrong)

                animatorContextTv.setTextColor(Color.parseColor("#2B8FF5"))
                // For examinationType 0 and 2 with both answers present, the message is replaced
                // by the user's answer and the correct one. For example, myAnswer "2" is shown as
                // B, while correctAnswer is shown unchanged.
                if ((answerResultModel.examinationType == 0 || answerResultModel.examinationType == 2)
                        && myAnswer != null && correctAnswer != null) {
                    // option index to letter; other values are shown as given
                    val answerLabel = when (myAnswer){
                        "1" -> "A"
                        "2" -> "B"
                        "3" -> "C"
                        "4" -> "D"
                        "5" -> "E"
                        else -> myAnswer
                    }
                    animatorContextTv.text = "你的答案:" + answerLabel
                    animatorContextTv.setTextColor(Color.parseColor("#FF6729"))
                    animatorContextCorrectTv.visibility = View.VISIBLE
                    animatorContextCorrectTv.text = "正确答案:" + correctAnswer
                }
            }
        }else{
            // Not finished: uses the no-answer images and the wrong sound, with both reward texts
            // sharing one color.
            mAnswerResultSoundId = mSoundPool!!.load(context, R.raw.live_avatar_answer_wrong, 1)
            animatorCoinTv.setTextColor(Color.parseColor("#989898"))
            animatorEnergyTv.setTextColor(Color.parseColor("#989898"))
            animatorContainerCl.setBackgroundResource(R.drawable.live_avatar_popup_bg_answer_wrong)
            animatorIconTutuIv.setImageResource(R.drawable.live_avatar_icon_tutu_answer_none)
            animatorIconTitleIv.setImageResource(R.drawable.live_avatar_icon_title_answer_none)
            animatorCoinBgIv.setImageResource(R.drawable.live_avatar_coin_bg_answer_wrong)
            animatorEnergyBgIv.setImageResource(R.drawable.live_avatar_energy_bg_answer_none)
            animatorContextTv.setTextColor(Color.parseColor("#59C1EC"))
        }

    }

    //倒计时
    private fun startCountDownTime(startTimeSecond: Long, timeSeconds: Long){
        // Disposing any running timer first keeps two countdowns from both updating the label and
        // each calling startOutAnimator.
        cancelCountDownTime()
        // interval(0, 1 s) emits 0, 1, 2 and onward; take(1 + timeSeconds) keeps timeSeconds + 1
        // ticks, and map counts them down. With 3, the values are 3, 2, 1 and 0 at 0, 1, 2 and 3
        // s. Ticks are observed on the main thread because they update a TextView.
        Observable.interval(startTimeSecond, 1, TimeUnit.SECONDS)
                .take(1+timeSeconds)
                .map { aLong -> timeSeconds - aLong }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Observer<Long>{

                    override fun onSubscribe(d: Disposable) {
                        // Kept so that cancelCountDownTime and release can stop the timer.
                        // Disposing it also suppresses onComplete, so a cancelled countdown never
                        // starts the exit.
                        mCountDownDisposable = d
                    }

                    override fun onNext(aLong: Long) {
                        notifyCountDownTimeUpdate(aLong)
                    }

                    // An error stops the timer without starting the exit animation.
                    override fun onError(e: Throwable) {
                        cancelCountDownTime()
                    }

                    // Completion follows the tick for 0 and hands control to the exit animation.
                    override fun onComplete() {
                        notifyCountDownTimeFinished()
                    }
                })
    }

    //取消倒计时
    fun cancelCountDownTime() {
        // Does nothing before the first countdown starts or once it has been disposed.
        if(mCountDownDisposable != null){
            if(!mCountDownDisposable!!.isDisposed){
                mCountDownDisposable!!.dispose()
            }
        }
    }

    //更新倒计时
    private fun notifyCountDownTimeUpdate(timeSeconds: Long){
        // Shows the seconds left; for example, 2 becomes "2s".
        animatorCountdownCloseTv.text = timeSeconds.toString() + "s"
    }

    //倒计时结束
    private fun notifyCountDownTimeFinished(){
        // The close row is hidden before the exit, so its label does not show during the slide
        // out.
        animatorCountdownCloseLl.visibility = View.GONE
        startOutAnimator()
    }

    /**
     * release runs on destroy, however the dialog was closed: by the timer's exit animation, by
     * the close icon or by the host.
     */
    override fun onDestroy() {
        release()
        super.onDestroy()
    }

    /**
     * Public cleanup. notificationUtils must be initialized, or this call throws. Each call
     * invokes answerAnimatorListener and releases the sound pool.
     */
    fun release(){
        if(mCountDownDisposable != null){
            mCountDownDisposable!!.dispose()
        }
        if(answerResultDisposable != null){
            answerResultDisposable!!.dispose()
        }
        // Running animators are cancelled before the list is cleared. Cancelling also delivers
        // onAnimationEnd to their listeners.
        cancelAnimator()
        animatorList.clear()
        // Reports the animation as finished even when the exit animation never ran, as after a tap
        // on the close icon.
        notificationUtils.setIsAnimatorFinished(true)
        if(answerAnimatorListener != null) answerAnimatorListener!!.invoke()
        if (mSoundPool != null){
            mSoundPool!!.stop(mAnswerResultSoundId)
            mSoundPool!!.release()
        }
    }

    /**
     * Walks every recorded animator, including those from sets that already finished, and cancels
     * the ones reporting isRunning.
     */
    private fun cancelAnimator(){
        for( i in 0 until animatorList.size){
            if(animatorList[i].isRunning){
                animatorList[i].cancel()
            }
        }
    }
}
