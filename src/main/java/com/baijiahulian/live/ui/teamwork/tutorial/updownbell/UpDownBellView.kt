/*
 * Shows the class-bell text and animation from the live room's class-bell stream. onLiveRoomInit
 * subscribes on the IO scheduler and handles each message on the main thread, where its status
 * picks either beginUpDownClass or beginMiddleClass. beginUpDownClass plays a bundled sound
 * through playClassBell, loads the animation and posts a shared runnable that hides it all.
 * beginMiddleClass shows or hides the rest state and cancels that pending hide. liveRoom must be
 * set before onLiveRoomInit or playClassBell runs, and release cancels the hide and disposes the
 * subscription.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.updownbell

import android.content.Context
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

    private var bellRunnable: Runnable? = null
    private var bellPlayer: MediaPlayer? = null
    private var bellHandler: Handler? = null


    /**
     * Assigned only in onLiveRoomInit, so release must not run before it.
     */
    private lateinit var subscriptionOfControlClassBell :Disposable // 课间课中的订阅

    override fun getLayoutId(): Int {
        return R.layout.live_up_down_bell_layout
    }

    override fun initViews() {
        svgaImageView = findViewById(R.id.live_view_background_class_bell)
        upDownClassTextView = findViewById(R.id.live_view_background_class_bell_text)
        upDownClassMiddleTextView = findViewById(R.id.live_view_background_class_bell_middle_text)

        // The view stays hidden until a bell message makes it visible.
        visibility = View.GONE
    }

    override fun onLiveRoomInit() {
        subscriptionOfControlClassBell =liveRoom!!.observableOfClassBell
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : LPErrorPrintSubscriber<LPJsonModel>() {
                override fun call(lpJsonModel: LPJsonModel) {
                    try {
                        // Messages whose value prints as an empty string are ignored; any other
                        // value must be a JSON object.
                        if (lpJsonModel.data.get("value").toString() != "") {
                            val classBellStateJson = lpJsonModel.data.get("value").asJsonObject
                            var classStatus = classBellStateJson.get("status").asInt
                            var classBreak = 0
                            // The rest field is read only for status 2, for example status 2 with
                            // rest 1 shows the rest state and status 2 with rest 0 hides it.
                            if (classStatus == 2) classBreak = classBellStateJson.get("rest").asInt
                            if (classStatus == 1) {
                                // 开始上下课，打铃
                                beginUpDownClass(true)
                            } else if (classStatus == 3) {
                                // 下课
                                beginMiddleClass(false)
                                // For status 3 the rest state is cleared first, which hides the
                                // whole view, and this call then makes it visible again with the
                                // end text.
                                beginUpDownClass(false)
                            } else if (classStatus == 2 && classBreak == 1) {
                                // 休息一会儿
                                beginMiddleClass(true)
                            } else if (classStatus == 2 && classBreak == 0) {
                                // 休息结束
                                beginMiddleClass(false)
                            }
                        }

                    } catch (e: Exception) {
                        // Missing fields or a non-object value land here, so the bad message is
                        // dropped and the subscription stays alive.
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
            // Cancels a hide posted by beginUpDownClass so it cannot hide the rest state later.
            bellRunnable?.let { bellHandler?.removeCallbacks(it) }
            SVGALoader.getInstance().loadSVGA(context, this.resources.getString(R.string.live_skin_video_class_middle_bell), svgaImageView)
        } else {
            upDownClassMiddleTextView!!.visibility = View.GONE
            svgaImageView!!.visibility = View.GONE
            visibility = View.GONE
        }

    }

    fun beginUpDownClass(isUpDownClass: Boolean) {
        if (isUpDownClass) upDownClassTextView!!.text = "上课啦"
        else upDownClassTextView!!.text = "下课啦"
        visibility = View.VISIBLE
        upDownClassTextView!!.visibility = View.VISIBLE
        svgaImageView!!.visibility = View.VISIBLE
        // The same bundled sound plays for both the start and the end text.
        playClassBell("class_end.mp3")
        SVGALoader.getInstance().loadSVGA(context, this.resources.getString(R.string.live_skin_video_class_bell), svgaImageView)
        // The runnable is created once and reused, so removeCallbacks here, in beginMiddleClass
        // and in release, targets the same posted instance.
        if (bellRunnable == null)
        bellRunnable = Runnable {
            upDownClassTextView!!.visibility = View.GONE
            svgaImageView!!.visibility = View.GONE
            visibility = View.GONE
            svgaImageView!!.stopAnimation(true);
        }
        // Created on the main thread because calls arrive through the main-thread subscription, so
        // the hide runs there too.
        if (bellHandler == null) bellHandler = Handler()

        bellRunnable?.let {
            // Hides the text, the animation and the whole view after 10000 ms.
            bellHandler!!.postDelayed(it, 10000)
        }
    }

    fun playClassBell(res: String) {
        // The previous player is released before it is replaced, so only one exists at a time.
        bellPlayer?.release()
        bellPlayer = MediaPlayer()
        bellPlayer!!.setAudioStreamType(liveRoom!!.audioType)
        val manager = this.resources.assets
        try {
            val openFd =  manager.openFd(res)
            bellPlayer!!.setDataSource(openFd.fileDescriptor,openFd.startOffset,openFd.length)
            // The descriptor can be closed once setDataSource has taken it; prepare then loads
            // synchronously before start.
            openFd.close()
            bellPlayer!!.prepare()

            bellPlayer!!.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun release() {
        // Drops any pending hide so it does not run after release.
        if (null != bellHandler && null != bellRunnable) bellHandler!!.removeCallbacks(bellRunnable)
        LPRxUtils.unSubscribe(subscriptionOfControlClassBell)
    }

    fun onPause() {
        if (bellPlayer != null) {
            try {
                bellPlayer!!.stop()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } finally {
                // Runs even when stop throws; the field keeps the released player, so
                // playClassBell releases it again before replacing it.
                bellPlayer!!.release()
            }
        }
    }
}
