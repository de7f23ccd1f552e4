/*
 * Shows a countdown clock: an SVGA image plus a label that counts down once per second, turns red
 * at 3, runs a grow-shake-shrink animation at 5 and hides the view one tick after showing 0.
 * startCountTime first calls resetData, which shows the view, restores the brown text, ends any
 * earlier countdown and reloads the SVGA. It then subscribes a one-second interval whose
 * Disposable is kept in disposeOfTimeCount, so a restart or cancelCountTime can end it.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.widget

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

    override val layoutId: Int
        get() = R.layout.layout_live_room_alarm_clcok

    /**
     * Each tick t (0, 1, 2, … arriving one second apart) shows totalTime - t - 1. For totalTime 10
     * the first tick shows 9, t = 9 shows 0, and t = 10 gives -1, which ends the countdown. Only
     * an exact -1 stops the ticks.
     */
    fun startCountTime(totalTime: Int) {
        resetData(totalTime)
        // observeOn moves every tick to the main thread, because the handler changes views.
        disposeOfTimeCount = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : LPErrorPrintSubscriber<Long>() {
                    override fun call(t: Long?) {
                        // -1 is one tick past zero. The colour goes back to brown. The return keeps
                        // "-1" out of the text.
                        when ((totalTime - t!! - 1).toInt()) {
                            -1 -> {
                                cancelCountTime()
                                alarmClockText.setTextColor(ContextCompat.getColor(context, R.color.live_room_alarm_clock_brown))
                                return
                            }
                            3 -> alarmClockText.setTextColor(ContextCompat.getColor(context, R.color.live_room_alarm_clock_red))
                            // There is no return here, so the label still updates to 5 on this
                            // tick.
                            5 -> startObjectAnimator()
                        }
                        alarmClockText.text = TimeUtils.sec2Time(totalTime - t - 1)

                    }
                })
    }

    /**
     * Leaves the text colour unchanged. The -1 branch resets it to brown right after calling this.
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
        // Unsubscribing here means that calling startCountTime during a running countdown does not
        // leave two intervals writing the label.
        RxUtils.unSubscribe(disposeOfTimeCount)
        loadSVGA("live_room_alarm_clock.svga", alarmClock)
    }

    /**
     * Three phases play one after another, 2100 ms in all. First, 400 ms growing to 1.2x through a
     * dip to 0.8x and a peak of 1.3x while lifting 3.5 dp. Then 1200 ms shaking between +10 and
     * -10 degrees. Last, 500 ms settling back to 1.0x at the resting height.
     */
    private fun startObjectAnimator() {
        val animA1 = ObjectAnimator.ofFloat(alarmClock, "ScaleX", 1f, 0.8f, 1.3f, 1.2f)
        val animA2 = ObjectAnimator.ofFloat(alarmClock, "ScaleY", 1f, 0.8f, 1.3f, 1.2f)
        val animA3 = ObjectAnimator.ofFloat(alarmClock, "translationY", 0f, -DisplayUtils.dip2px(context, 3.5f).toFloat())
        val animAS = AnimatorSet()
        animAS.duration = 400
        animAS.play(animA1).with(animA2).with(animA3)

        val animB = ObjectAnimator.ofFloat(alarmClock, "rotation", 0f, 10f, -10f, 10f, -10f, 10f, -10f, 10f, -10f, 0f)
        animB.duration = 1200

        val animC1 = ObjectAnimator.ofFloat(alarmClock, "ScaleX", 1.2f, 1.3f, 0.8f, 1.0f)
        val animC2 = ObjectAnimator.ofFloat(alarmClock, "ScaleY", 1.2f, 1.3f, 0.8f, 1.0f)
        val animC3 = ObjectAnimator.ofFloat(alarmClock, "translationY", -DisplayUtils.dip2px(context, 3.5f).toFloat(), 0f)
        val animCS = AnimatorSet()
        animCS.play(animC1).with(animC2).with(animC3)
        animCS.duration = 500

        val animS = AnimatorSet()
        animS.playSequentially(animAS, animB, animCS)
        animS.start()
    }

    /**
     * Reads the named file from the app's assets. On a successful parse the callback installs a
     * new SVGADrawable and starts it. If the asset cannot be opened, the exception's stack trace
     * is only printed.
     */
    private fun loadSVGA(svgaName: String, alarmClock: SVGAImageView) {
        val parser = SVGAParser(context)
        try {
            parser.parse(context.resources.assets.open(svgaName), "svga", object : SVGAParser.ParseCompletion {
                override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
                    val drawable = SVGADrawable(svgaVideoEntity)
                    alarmClock.setImageDrawable(drawable)
                    alarmClock.startAnimation()
                }

                override fun onError() {

                }

            }, true)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override val viewTag: String
        get() = AlarmClockView.tag
}
