/*
 * Shows an overlay in the live room for class-bell messages: it covers the start of class, a break
 * and the end of class. onLiveRoomInit subscribes to the room's class-bell observable, reads the
 * status and rest fields and passes control to beginUpDownClass or beginMiddleClass.
 * beginUpDownClass shows the start or end text, plays a sound through playClassBell, starts the
 * bell animation and posts a hide ten seconds later. The single bellRunnable/bellHandler pair is
 * posted by beginUpDownClass and cancelled by beginMiddleClass and release. initViews must run
 * first, and liveRoom must be set before onLiveRoomInit.
 */
package com.baijiahulian.live.ui.newlive.updownbell

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import android.widget.TextView

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.study.base.BaseView
import com.valravia.android.zenberix_basesdk.util.SVGALoader
import com.opensource.svgaplayer.SVGAImageView
import com.zenberix.livecore.models.LPJsonModel
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import com.zenberix.livecore.utils.LPRxUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

class UpDownBellView(context: Context) : BaseView(context) {
    private var svgaImageView: SVGAImageView? = null
    private var upDownClassTextView: TextView? = null
    private var upDownClassMiddleTextView: TextView? = null
    private var subscriptionOfControlClassBell: Disposable? = null

    /**
     * Recreated for every bell; playClassBell releases the previous instance before making a new
     * one.
     */
    private var bellPlayer: MediaPlayer? = null
    private var bellHandler: Handler? = null
    /**
     * Created once and then reused, so beginMiddleClass and release can remove the exact instance
     * that was posted.
     */
    private var bellRunnable: Runnable? = null

    override fun getLayoutId(): Int {
        return R.layout.live_up_down_bell_layout
    }

    override fun initViews() {
        svgaImageView = findViewById(R.id.live_view_background_class_bell) as SVGAImageView?
        upDownClassTextView = findViewById(R.id.live_view_background_class_bell_text) as TextView?
        upDownClassMiddleTextView = findViewById(R.id.live_view_background_class_bell_middle_text) as TextView?
        visibility = View.GONE
    }

    override fun onLiveRoomInit() {
        // This throws if liveRoom is not yet set. Results are delivered on the main thread because
        // the handlers change views.
        subscriptionOfControlClassBell = liveRoom!!.observableOfClassBell.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : LPErrorPrintSubscriber<LPJsonModel>() {
                    override fun call(lpJsonModel: LPJsonModel) {
                        try {
                            // A missing field or a value that is not an object throws below and is
                            // caught here, so a bad message only logs a stack trace and later
                            // messages are still handled.
                            if ("" != lpJsonModel.data.get("value").toString()) {
                                // status: 1 class starts, 2 break (rest 1 = resting), 3 class ends
                                val statusValue = lpJsonModel.data.get("value")
                                        .asJsonObject.get("status").asInt
                                // Only read for status 2; a status other than 1, 2 or 3 matches no
                                // branch and changes nothing.
                                var restValue = 0
                                if (statusValue == 2) {
                                    restValue = lpJsonModel.data.get("value")
                                            .asJsonObject.get("rest").asInt
                                }
                                if (statusValue == 1) {
                                    beginUpDownClass(true)
                                } else if (statusValue == 3) {
                                    // Order matters: beginMiddleClass(false) sets the whole view
                                    // to GONE, then beginUpDownClass(false) makes it visible again
                                    // with the end text, so no break overlay remains under the end
                                    // bell.
                                    beginMiddleClass(false)
                                    beginUpDownClass(false)
                                } else if (statusValue == 2 && restValue == 1) {
                                    beginMiddleClass(true)
                                } else if (statusValue == 2 && restValue == 0) {
                                    beginMiddleClass(false)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
    }

    fun beginMiddleClass(isRest: Boolean) {
        if (isRest) {
            visibility = View.VISIBLE
            svgaImageView!!.visibility = View.VISIBLE
            upDownClassMiddleTextView!!.visibility = View.VISIBLE
            upDownClassMiddleTextView!!.text = "休息一会儿"
            // Cancels a pending ten-second hide from an earlier start or end bell, which would
            // otherwise hide this break overlay.
            bellRunnable?.let { bellHandler?.removeCallbacks(it) }
            SVGALoader.getInstance().loadSVGA(context, resources.getString(R.string.live_skin_video_class_middle_bell), svgaImageView)
        } else {
            upDownClassMiddleTextView!!.visibility = View.GONE
            svgaImageView!!.visibility = View.GONE
            visibility = View.GONE
        }
    }

    fun beginUpDownClass(isUpDownClass: Boolean) {
        if (isUpDownClass) {
            upDownClassTextView!!.text = "上课啦"
        } else {
            upDownClassTextView!!.text = "下课啦"
        }
        visibility = View.VISIBLE
        upDownClassTextView!!.visibility = View.VISIBLE
        svgaImageView!!.visibility = View.VISIBLE
        // The same asset plays for both the start and the end of class.
        playClassBell("class_end.mp3")
        SVGALoader.getInstance().loadSVGA(context, resources.getString(R.string.live_skin_video_class_bell), svgaImageView)
        if (bellRunnable == null) {
            bellRunnable = Runnable {
                upDownClassTextView!!.visibility = View.GONE
                svgaImageView!!.visibility = View.GONE
                visibility = View.GONE
                svgaImageView!!.stopAnimation(true)
            }
        }
        if (bellHandler == null) {
            bellHandler = Handler()
        }
        // Hides everything after 10 * 1000 = 10000 ms. The Handler belongs to the thread that
        // first reached this line, which is the main thread when the call comes from the
        // subscription.
        bellRunnable?.let { bellHandler!!.postDelayed(it, (10 * 1000).toLong()) }
    }

    fun playClassBell(res: String) {
        // Releasing the previous player stops a bell that is still playing before the new one
        // begins.
        bellPlayer?.release()
        bellPlayer = MediaPlayer()
        // Falls back to the music stream when liveRoom is null.
        bellPlayer!!.setAudioStreamType(liveRoom?.audioType ?: AudioManager.STREAM_MUSIC)
        val am = resources.assets
        try {
            val assetFileDescriptor = am!!.openFd(res)
            try {
                bellPlayer!!.setDataSource(
                        assetFileDescriptor!!.fileDescriptor,
                        assetFileDescriptor.startOffset,
                        assetFileDescriptor.length)
            } finally {
                // Closed in finally even when setDataSource throws; the player no longer needs the
                // descriptor once setDataSource has returned.
                assetFileDescriptor.close()
            }
            // prepare() is synchronous, so start() can follow at once; a missing asset or a failed
            // prepare raises an IOException that is only logged, and the player is never started.
            bellPlayer!!.prepare()
            bellPlayer!!.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    fun release() {
        // Cancels the pending hide and ends the subscription; the player is left to onPause.
        if (bellHandler != null && bellRunnable != null) {
            bellHandler!!.removeCallbacks(bellRunnable)
        }
        LPRxUtils.unSubscribe(subscriptionOfControlClassBell)
    }

    fun onPause() {
        if (bellPlayer != null) {
            try {
                // stop() throws IllegalStateException when the player is in a state that cannot
                // stop; release() in finally runs either way.
                bellPlayer!!.stop()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } finally {
                bellPlayer!!.release()
            }
        }
    }
}
