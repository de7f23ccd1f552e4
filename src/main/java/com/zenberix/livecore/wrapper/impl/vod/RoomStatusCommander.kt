/*
 * Simulates a live class for a recorded video: a mock teacher joins at the room's start time and
 * leaves once the video's duration has passed. The init block compares a synchronised clock
 * reading with the start and end times. Before the start it schedules the start runnable. Inside
 * the window it marks the teacher present at once and schedules the end runnable. After the end it
 * only clears the start runnable. updateStartPlayTime reschedules from a new clock reading, and
 * release cancels both pending runnables.
 */
package com.zenberix.livecore.wrapper.impl.vod

import android.os.Handler
import android.os.Looper
import com.zenberix.livecore.context.LPSDKContext
import com.zenberix.livecore.models.LPUserModel
import com.zenberix.livecore.models.roomresponse.LPResRoomUserOutModel
import com.zenberix.livecore.utils.LPFileLog
import io.reactivex.subjects.PublishSubject

/**
 * 这个类用于伪直播时发送直播状态
 * 通过Handler模拟老师在 startTimeTs 的时候进入直播间
 * 在 startTimeTs + 视频时长 的时候退出直播间
 */
internal class RoomStatusCommander(private val lpSdkContext: LPSDKContext) {

    /**
     * 直播开始的时间戳
     * 直播结束的时间戳
     */
    private var startTimeTs: Long = 0
        private set
    /**
     * End of the simulated class in milliseconds, set in init as start plus the video duration
     * converted from seconds.
     */
    private var endTimeTs: Long = 0

    /**
     * Delay in milliseconds of the most recent post, or -1 before any post has been made.
     */
    private var runnablePostTime: Long = -1L

    /**
     * Bound to the main looper, so both runnables and every event they publish run on the main
     * thread.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    private var startClassRunnable: Runnable = object : Runnable {
        override fun run() {
            LPFileLog.d(RoomStatusCommander::class.java, "startClassRunnable")
            MockTeacher.audioOn = true
            MockTeacher.videoOn = true
            lpSdkContext.teacherUser = MockTeacher
            lpSdkContext.globalVM.publishSubjectClassStart.onNext("EMITTER_NULL")
            (lpSdkContext.globalVM.observableOfCloudBroadcast as PublishSubject<Boolean>).onNext(true)
            lpSdkContext.mediaVM.mediaPublishSubject.onNext(MockTeacher.mediaModel)
            // Schedules the end one video length after the start, so a late start still gives a
            // full-length class.
            handler.postDelayed(endClassRunnable, endTimeTs - startTimeTs)
        }
    }
    private var endClassRunnable: Runnable = object : Runnable {
        override fun run() {
            LPFileLog.d(RoomStatusCommander::class.java, "endClassRunnable")
            lpSdkContext.globalVM.publishSubjectClassEnd.onNext("EMITTER_NULL")
            (lpSdkContext.globalVM.observableOfCloudBroadcast as PublishSubject<Boolean>).onNext(false)
            lpSdkContext.teacherUser = null
            MockTeacher.videoOn = false
            MockTeacher.audioOn = false
            lpSdkContext.mediaVM.mediaPublishSubject.onNext(MockTeacher.mediaModel)
            val mockResRoomOutTeacher = LPResRoomUserOutModel()
            mockResRoomOutTeacher.userId = MockTeacher.userId
            (lpSdkContext.globalVM.publishSubjectUserOut as PublishSubject<LPResRoomUserOutModel>).onNext(mockResRoomOutTeacher)
        }
    }

    /**
     * Milliseconds of the last clock sync. It is set in init from the native timestamp in seconds,
     * and later by updateStartPlayTime.
     */
    private var lastSynchronousTimeTs: Long
    fun updateStartPlayTime(timestamp: Long) {
        // A zero timestamp falls back to the device clock; any other value is taken as seconds and
        // converted to milliseconds.
        lastSynchronousTimeTs = if (timestamp == 0L) {
            System.currentTimeMillis()
        } else {
            timestamp * 1000L
        }
        LPFileLog.d(RoomStatusCommander::class.java, "lastSynchronousTimeTs =  $lastSynchronousTimeTs")

        if (lastSynchronousTimeTs < startTimeTs) {
            runnablePostTime = (startTimeTs - lastSynchronousTimeTs)
            LPFileLog.d(RoomStatusCommander::class.java, "lastSynchronousTimeTs < startTimeTs $runnablePostTime")
            handler.removeCallbacks(startClassRunnable)
            handler.postDelayed(startClassRunnable, runnablePostTime)
        } else if (startTimeTs <= lastSynchronousTimeTs && endTimeTs >= lastSynchronousTimeTs) {
            runnablePostTime = (endTimeTs - lastSynchronousTimeTs)
            LPFileLog.d(RoomStatusCommander::class.java, "lastSynchronousTimeTs in startTimeTs..endTimeTs $runnablePostTime")
            handler.removeCallbacks(endClassRunnable)
            handler.postDelayed(endClassRunnable, runnablePostTime)
        }
    }


    init {
        startTimeTs = lpSdkContext.roomInfo.startTimeTs
        // Duration is in seconds: a 60 s video starting at 1,000,000 gives an end of 1,060,000.
        endTimeTs = startTimeTs + lpSdkContext.roomInfo.pseudoLiveVideoInfo.videoInfo.meta.duration * 1000

        lastSynchronousTimeTs = lpSdkContext.nativeInfo.timestamp * 1000L
        LPFileLog.d(RoomStatusCommander::class.java, "lastSynchronousTimeTs =  $lastSynchronousTimeTs")
        LPFileLog.d(RoomStatusCommander::class.java, "startTimeTs =  $startTimeTs")
        LPFileLog.d(RoomStatusCommander::class.java, "endTimeTs =  $endTimeTs")
        if (lastSynchronousTimeTs < startTimeTs) {
            lpSdkContext.globalVM.cloudRecordSubscribe.parameter = false
            runnablePostTime = (startTimeTs - lastSynchronousTimeTs)
            LPFileLog.d(RoomStatusCommander::class.java, "lastSynchronousTimeTs < startTimeTs $runnablePostTime")
            handler.removeCallbacks(startClassRunnable)
            handler.postDelayed(startClassRunnable, runnablePostTime)
        } else if (lastSynchronousTimeTs == startTimeTs) {
            runnablePostTime = 0
            handler.removeCallbacks(startClassRunnable)
            LPFileLog.d(RoomStatusCommander::class.java, "lastSynchronousTimeTs == startTimeTs $runnablePostTime")
            handler.postDelayed(startClassRunnable, runnablePostTime)
        } else if (startTimeTs <= lastSynchronousTimeTs && endTimeTs >= lastSynchronousTimeTs) {
            lpSdkContext.globalVM.cloudRecordSubscribe.parameter = true
            runnablePostTime = (endTimeTs - lastSynchronousTimeTs)
            LPFileLog.d(RoomStatusCommander::class.java, "lastSynchronousTimeTs in startTimeTs..endTimeTs $runnablePostTime")
            handler.removeCallbacks(endClassRunnable)
            handler.postDelayed(endClassRunnable, runnablePostTime)
            MockTeacher.audioOn = true
            MockTeacher.videoOn = true
            lpSdkContext.teacherUser = MockTeacher
            lpSdkContext.mediaVM.mediaPublishSubject.onNext(MockTeacher.mediaModel)
        } else if (lastSynchronousTimeTs == endTimeTs) {
            runnablePostTime = 0
            handler.removeCallbacks(endClassRunnable)
            LPFileLog.d(RoomStatusCommander::class.java, "lastSynchronousTimeTs == endTimeTs $runnablePostTime")
            handler.postDelayed(endClassRunnable, runnablePostTime)
        } else if (lastSynchronousTimeTs > endTimeTs) {
            LPFileLog.d(RoomStatusCommander::class.java, "lastSynchronousTimeTs > endTimeTs $runnablePostTime")
            lpSdkContext.globalVM.cloudRecordSubscribe.parameter = false
            handler.removeCallbacks(startClassRunnable)
        }
    }

    /**
     * Removes both pending runnables so that no events reach the context after this point.
     */
    fun release() {
        LPFileLog.d(RoomStatusCommander::class.java, "release")
        handler.removeCallbacks(startClassRunnable)
        handler.removeCallbacks(endClassRunnable)
    }
}
