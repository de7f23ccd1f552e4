/*
 * Shows a pill-shaped coin badge with text such as "+2" and plays a two-second keyframe animation.
 * The badge fades in while rising one view height, holds, then fades out while rising one more
 * height. By default it hides itself when the animation ends. The animator is built lazily on the
 * first run inside post(), because it needs the measured height, and later runs reuse it.
 * Detaching from the window cancels the animator and drops it, so the next run rebuilds it.
 */
package com.baijiahulian.live.ui.flow.business.view

import android.animation.Animator
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleObserver

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.flow.utils.ext.getDp

class FlowCoinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr),LifecycleObserver {

    /**
     * Starts as "+2" and holds the text currently shown, so repeated calls with the same content
     * skip the TextView update.
     */
    private var mCoinContent = DEFAULT_COIN_CONTENT

    private val mFlowCoinTV: TextView

    /**
     * Cached animator; null means the next startAppear builds a new one.
     */
    private var mAnimator: Animator? = null

    /**
     * Height captured when the animator was built. While it is 0 (or after detach clears
     * mAnimator), startAppear takes the posted path.
     */
    private var heightF = 0f
    /**
     * Listener chosen when the animator is built; if set, it wins over the listener passed to
     * startAppear.
     */
    private var mAnimListener: Animator.AnimatorListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_flow_coin, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(getDp(6), 0, getDp(11), 0)
        setBackgroundResource(R.drawable.shape_flow_link_mic_coin_bg)
        // An absent or empty coinContent attribute leaves the "+2" default in place.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowCoinView)
        val coinContent = typedArray.getString(R.styleable.FlowCoinView_coinContent)
        typedArray.recycle()
        mFlowCoinTV = findViewById<TextView>(R.id.flow_coin_tv)
        if (!TextUtils.isEmpty(coinContent)) {
            setCoinContent(coinContent)
        }
    }

    fun setCoinContent(coinContent: String?) {
        mCoinContent = coinContent ?: ""
        mFlowCoinTV.text = mCoinContent
    }

    fun startAppear() {
        startAppear(coinContent = mCoinContent,listener = null)
    }

    /**
     * Null, zero or negative counts do nothing; for example, 5 shows "+5".
     */
    fun startAddAppear(coinCount: Int?) {
        val increaseCoinCount = coinCount ?: 0
        if (increaseCoinCount > 0) startAppear("+$increaseCoinCount")
    }

    /**
     * 金币显示动画
     * @param coinContent String coinContent 显示内容
     */
    fun startAppear(coinContent: String?, listener: Animator.AnimatorListener? = null) {
        // TextUtils.equals treats two nulls as equal, while setCoinContent maps null to "".
        if (!TextUtils.equals(coinContent, mCoinContent)) setCoinContent(coinContent)
        var animRunnable = Runnable {
            // The block runs only while no animator exists. A listener passed on a later call is
            // never attached, because the cached animator is reused.
            mAnimator ?: kotlin.run {
                // 动画生成
                heightF = height.toFloat()
                // With a height of 40px, translationY goes 0 → -40 by 500ms, holds until 1500ms,
                // then reaches -80 at 2000ms.
                val keyFrame0 = Keyframe.ofFloat(0f, 0f)  // (0f,0f)
                val keyFrame1 = Keyframe.ofFloat(0.25f, -heightF) // (0.25f,-height)
                val keyFrame2 = Keyframe.ofFloat(0.75f, -heightF) // (0.75f,-height)
                val keyFrame3 = Keyframe.ofFloat(1.0f, -2 * heightF) // (1.0f,-2*height)
                val translationHolder = PropertyValuesHolder.ofKeyframe("translationY",
                        keyFrame0, keyFrame1, keyFrame2, keyFrame3)

                // Alpha follows the same timing: 0 → 1 by 500ms, 1 until 1500ms, then back to 0.
                val alphaKeyFrame0 = Keyframe.ofFloat(0f, 0f)
                val alphaKeyFrame1 = Keyframe.ofFloat(0.25f, 1f)
                val alphaKeyFrame2 = Keyframe.ofFloat(0.75f, 1f)
                val alphaKeyFrame3 = Keyframe.ofFloat(1f, 0f)
                val alphaHolder = PropertyValuesHolder.ofKeyframe("alpha",
                        alphaKeyFrame0, alphaKeyFrame1, alphaKeyFrame2, alphaKeyFrame3)

                mAnimator = ObjectAnimator.ofPropertyValuesHolder(this, translationHolder, alphaHolder)
                mAnimator?.interpolator = LinearInterpolator()
                mAnimator?.duration = FlowConstant.FLOW_COIN_ANIM_DURATION

                // Order of choice: an existing mAnimListener is kept; otherwise a passed listener
                // is used; otherwise a default listener is created and stored.
                mAnimListener ?: listener ?: kotlin.run {
                    mAnimListener = object : Animator.AnimatorListener {
                        override fun onAnimationCancel(animation: Animator?) {
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            // Android also calls onAnimationEnd when a running animation is
                            // cancelled, so cancelCoin and detaching hide the view as well.
                            visibility = View.GONE

                        }

                        override fun onAnimationRepeat(animation: Animator?) {
                        }

                        override fun onAnimationStart(animation: Animator?) {
                        }

                    }
                }
                mAnimator?.addListener(mAnimListener ?: listener)
            }
        }
        // Reuse path: the animator and height are already known, so the animation starts at once.
        if (heightF != 0f && mAnimator != null) {
            // 再次执行
            visibility = View.VISIBLE
            // Alpha is set to 0 before the start so the view does not flash at full opacity before
            // the first keyframe applies.
            alpha = 0f
            mAnimator?.start()
        } else {
            // 首次执行
            visibility = View.VISIBLE
            alpha = 0f
            // post defers building the animator until after layout, so the height is available.
            post(Runnable {
                animRunnable.run()
                mAnimator?.start()
            })
        }
    }

    /**
     * Takes effect only if called before the animator is built; an existing animator keeps its
     * listener.
     */
    fun setAnimListener(listener: Animator.AnimatorListener?) {
        mAnimListener = listener
    }

    fun cancelCoin(){
        mAnimator?.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mAnimator?.cancel()
        // Dropping the animator forces a rebuild with a fresh height on the next startAppear.
        mAnimator = null
    }

    companion object {
        const val DEFAULT_COIN_CONTENT = "+2"
    }
}
