/*
 * Shows a ranking list in a dialog pinned to the left side of the screen: it slides in with a
 * sound, then slides out with a second sound, dismisses itself and calls a callback. onCreateView
 * builds the sound pool first and then initView binds the list and starts both animators together;
 * the exit animator waits out a start delay, so the panel stays visible for about four seconds.
 * setCourseDate can swap the list later, and onDestroy cancels the animators, stops the adapter's
 * animation and releases the sound pool.
 */
package com.baijiahulian.live.ui.teamwork.notification

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.TargetApi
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.teamwork.notification.model.PkResultMode
import com.baijiahulian.live.ui.utils.DisplayUtils

/**
 * 答题榜 排行榜dialog
 */
class PkRankListDialogFragment(private var marginLeft: Int, private var pkRankList: List<PkResultMode>) : DialogFragment() {

    // The system recreates a restored fragment through this one; it shows an empty list at the left edge.
    constructor() : this(0, emptyList())

    private lateinit var recyclerView: RecyclerView
    private lateinit var pkRankListAdapter: PkRankListAdapter

    private lateinit var animatorContainerCl: ConstraintLayout
    /**
     * Called after the exit animation ends and the dialog has been dismissed; if it is null,
     * nothing is notified.
     */
    var pkBackListener: (() -> Unit)? = null

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog!!.window!!
        val params = window.attributes

        //左侧显示
        params.gravity = Gravity.LEFT
        params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
        params.height = ConstraintLayout.LayoutParams.MATCH_PARENT
        // With left gravity, x shifts the window right by marginLeft pixels from the left edge.
        params.x = marginLeft
        window.attributes = params
        //去掉window焦点
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // Hides the system bars for this dialog's own window, which otherwise has its own UI
        // visibility flags.
        adjustWindow(window)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setDimAmount(0.0f)  //去灰色区域
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun adjustWindow(window: Window) {
        // Keeps whatever flags the decor view already has and adds to them; the stable and
        // fullscreen layout flags keep the content from shifting when the bars are hidden.
        var options: Int
        options = window.decorView.systemUiVisibility
        options = options or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        if (Build.VERSION.SDK_INT >= 16) {
            options = options or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
        val decorView = window.decorView
        decorView.systemUiVisibility = options
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.layout_avatar_pk_ranklist_view, container, true)
        // Must run before initView, because the animators started there load their sounds into
        // this pool.
        initSound()
        initView(view)
        return view
    }

    /**
     * Before the view exists, only the stored list changes and initView uses it later; afterwards
     * the running adapter animation is stopped and a fresh adapter gets a mutable copy.
     */
    fun setCourseDate(pkRankList: List<PkResultMode>) {
        this.pkRankList = pkRankList
        if (this::pkRankListAdapter.isInitialized) {
            pkRankListAdapter.cancelValueAnimator()
            pkRankListAdapter = PkRankListAdapter(recyclerView.context, pkRankList.toMutableList())
            recyclerView.adapter = pkRankListAdapter
        }
    }

    private var mSoundPool: SoundPool? = null
    private fun initSound() {
        // With one stream, at most one of the two sounds plays at a time.
        mSoundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder()
                    .setAudioAttributes(
                            AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .build())
                    .setMaxStreams(1)
                    .build()
        } else {
            SoundPool(1, AudioManager.STREAM_MUSIC, 0)
        }
    }

    private fun initView(view: View) {
        animatorContainerCl = view.findViewById(R.id.pk_rank_list_container_cl)
        recyclerView = view.findViewById(R.id.pk_rank_list_rv)

        pkRankListAdapter = PkRankListAdapter(view.context, pkRankList.toMutableList())
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = pkRankListAdapter

        startEnterAnimator()
        startOutAnimator()
    }


    /**
     * Holds the sample id returned by load; the load listener compares against it so it plays only
     * the entrance sound.
     */
    private var mPkRankSoundId = 0
    private lateinit var animatorStart: ObjectAnimator
    private fun startEnterAnimator() {
        // The sound is played from the load-complete callback, because playing a sample that is
        // still loading produces no sound.
        mPkRankSoundId = mSoundPool?.load(context, R.raw.live_avatar_pk_rank, 1)!!
        mSoundPool?.setOnLoadCompleteListener { _, sampleId, _ ->
            if (sampleId == mPkRankSoundId) {
                mSoundPool?.play(mPkRankSoundId, 1f, 1f, 0, 0, 1f)
            }
        }
        // Slides from -220dp to 0 in 300 ms; at a density of 2 the panel starts at -440 px.
        animatorStart = ObjectAnimator.ofFloat(animatorContainerCl, "TranslationX", -(DisplayUtils.dip2px(context, 220f).toFloat()), 0f)
        animatorStart.duration = 300

        animatorStart.start()
    }

    private var mPkRankOutSoundId = 0

    private lateinit var animatorOut: ObjectAnimator
    private fun startOutAnimator() {
        mPkRankOutSoundId = mSoundPool?.load(context, R.raw.live_avatar_answer_animator_out, 1)!!
        animatorOut = ObjectAnimator.ofFloat(animatorContainerCl, "TranslationX", 0f, -(DisplayUtils.dip2px(context, 220f).toFloat()))
        animatorOut.duration = 400
        // Both animators start in initView, so the exit begins at 4000 ms, 3700 ms after the
        // entrance ends, and finishes at 4400 ms.
        animatorOut.startDelay = 4000
        animatorOut.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                mSoundPool?.play(mPkRankOutSoundId, 1f, 1f, 0, 0, 1f)
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)

                // Allowing state loss lets the dismiss go through even if the animation ends after
                // the state has been saved.
                dismissAllowingStateLoss()
                pkBackListener?.invoke()
            }
        })
        animatorOut.start()
    }

    override fun onDestroy() {
        if (::animatorStart.isInitialized) {
            if (animatorStart.isRunning) {
                animatorStart.cancel()
            }
        }

        if (::animatorOut.isInitialized) {
            // isStarted is also true during the 4000 ms delay; cancelling a started animator also
            // fires onAnimationEnd, so dismiss and the callback still run here.
            if (animatorOut.isStarted) {
                animatorOut.cancel()
            }
        }
        pkRankListAdapter.cancelValueAnimator()
        if (mSoundPool != null) {
            mSoundPool?.stop(mPkRankSoundId)
            mSoundPool?.stop(mPkRankOutSoundId)
            // Release comes after both streams are stopped; the pool cannot be used again after
            // this.
            mSoundPool?.release()
        }
        super.onDestroy()
    }
}
