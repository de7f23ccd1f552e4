/*
 * Shows a countdown clock made of an animated SVGA alarm icon and a time label, updated once per
 * second until it hides itself. startCountTime resets the view and starts a one-second interval on
 * the main thread. Each tick rewrites the label, turns it red near the end and starts a shake
 * animation two seconds before that. cancelCountTime stops the interval and the icon animation and
 * hides the view; both the final tick and outside callers use it. The disposable is disposed
 * before each new countdown, so only one runs at a time.
 */
package com.baijiahulian.live.ui.newlive.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.utils.DisplayUtils
import com.baijiahulian.live.ui.utils.TimeUtils
import com.valravia.android.zenberix_basesdk.util.RxUtils
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zenberix.livecore.utils.LPErrorPrintSubscriber

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.IOException
import java.util.concurrent.TimeUnit

class AlarmClockView(context: Context) : BaseCustomView(context) {
    companion object {
        const val tag = "live_room_alarm_clock"
    }

    private lateinit var alarmClock: SVGAImageView
    private lateinit var alarmClockText: TextView
    private var disposeOfTimeCount: Disposable? = null

    override fun initViews() {
        alarmClock = findViewById(R.id.live_room_alarm_clock)
        alarmClockText = findViewById(R.id.live_room_alarm_clock_text)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_live_room_alarm_clcok
    }

    fun startCountTime(totalTime: Int) {
        resetData(totalTime)
        // interval emits 0, 1, 2, ... one value per second, the first after one second, so tick t
        // shows totalTime - t - 1 seconds remaining.
        disposeOfTimeCount = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : LPErrorPrintSubscriber<Long>() {
                    override fun call(time: Long?) {
                        // stops one tick after the remaining time has reached zero
                        if (time!! == totalTime.toLong()) {
                            cancelCountTime()
                            alarmClockText.setTextColor(ContextCompat.getColor(context, R.color.live_room_alarm_clock_brown))
                            return
                        }
                        // With totalTime 10: tick 4 shows 5 and starts the shake, tick 6 shows 3
                        // and turns red, tick 9 shows 0 and tick 10 hides the view. With totalTime
                        // 0 the first tick hides it at once.
                        when (time + 1) {
                            (totalTime - 3).toLong() -> alarmClockText.setTextColor(ContextCompat.getColor(context, R.color.live_room_alarm_clock_red))
                            (totalTime - 5).toLong() -> startObjectAnimator()
                        }
                        alarmClockText.text = TimeUtils.sec2Time(totalTime - time - 1)

                    }
                })
    }

    /**
     * Stops the ticks and the icon animation and hides the view; a later startCountTime shows it
     * again.
     */
    fun cancelCountTime() {
        RxUtils.unSubscribe(disposeOfTimeCount)
        alarmClock.stopAnimation()
        view.visibility = View.GONE
    }

    private fun resetData(time: Int) {
        view.visibility = View.VISIBLE
        alarmClockText.setTextColor(ContextCompat.getColor(context, R.color.live_room_alarm_clock_brown))
        alarmClockText.text = TimeUtils.sec2Time(time.toLong())
        // Disposes any countdown still running, so a restart never leaves two intervals writing to
        // the label.
        RxUtils.unSubscribe(disposeOfTimeCount)
        loadSVGA("live_room_alarm_clock.svga", alarmClock)
    }

    /**
     * Runs three phases in order: grow with a 3.5 dp lift over 400 ms, rock by ±10° over 1200 ms,
     * then shrink and drop back over 500 ms, 2100 ms in all. The final values return the icon to
     * scale 1, rotation 0 and translation 0.
     */
    private fun startObjectAnimator() {
        val scaleXA = ObjectAnimator.ofFloat(alarmClock, "ScaleX", 1f, 0.8f, 1.3f, 1.2f)
        val scaleYA = ObjectAnimator.ofFloat(alarmClock, "ScaleY", 1f, 0.8f, 1.3f, 1.2f)
        val translationYA = ObjectAnimator.ofFloat(alarmClock, "translationY", 0f, -DisplayUtils.dip2px(context, 3.5f).toFloat())
        val scaleAnimatorSetA = AnimatorSet()
        scaleAnimatorSetA.duration = 400
        scaleAnimatorSetA.play(scaleXA).with(scaleYA).with(translationYA)

        val rotationAnimatorSetU = ObjectAnimator.ofFloat(alarmClock, "rotation", 0f, 10f, -10f, 10f, -10f, 10f, -10f, 10f, -10f, 0f)
        rotationAnimatorSetU.duration=1200

        val scaleXD = ObjectAnimator.ofFloat(alarmClock, "ScaleX", 1.2f, 1.3f,0.8f, 1f)
        val scaleYD = ObjectAnimator.ofFloat(alarmClock, "ScaleY", 1.2f, 1.3f,0.8f, 1f)
        val translationYD = ObjectAnimator.ofFloat(alarmClock, "translationY", -DisplayUtils.dip2px(context, 3.5f).toFloat(), 0f)
        val scaleAnimatorSetD = AnimatorSet()
        scaleAnimatorSetD.play(scaleXD).with(scaleYD).with(translationYD)
        scaleAnimatorSetD.duration = 500


        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(scaleAnimatorSetA,rotationAnimatorSetU,scaleAnimatorSetD)
        animatorSet.start()
    }

    /**
     * Parses an SVGA asset and starts it on the image view once parsing completes; a missing asset
     * is only logged, and a parse error leaves the view as it was.
     */
    private fun loadSVGA(resourceName: String, imageView: SVGAImageView) {
        val parser = SVGAParser(context)
        try {
            val inputStream = context.resources.assets.open(resourceName)
            parser.parse(inputStream, "svga", object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val drawable = SVGADrawable(videoItem)
                    imageView.setImageDrawable(drawable)
                    imageView.startAnimation()
                }

                override fun onError() {

                }
            },true)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun getViewTag(): String {
        return tag
    }
}
