/*
 * Connects the control view to the live room by passing every action to the router listener
 * supplied through setRouter, so setRouter must run before any other method. subscribe attaches
 * main-thread observers to the room's player and to its online-user view model, and passes each
 * new user count to the view. unSubscribe disposes both subscriptions, so it needs subscribe to
 * have run first, because the disposables are lateinit.
 */
package com.baijiahulian.live.ui.study.control

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter
import com.valravia.android.zenberix_basesdk.util.RxUtils
import com.zenberix.livecore.context.LiveRoom
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class ControlPresenter(private val view: ControlView) : ControlContract.Presenter {

    private val tag = "STUDY_ROOM_PERMISSION"

    private var isFirstRun = true

    private lateinit var disposableOfVideoSizeChange: Disposable
    private lateinit var disposableOfUserCountChange: Disposable

    private lateinit var routerListener: LiveRoomRouterListener

    override fun showExit() {
        routerListener.showExit()
    }

    override fun checkCameraPermission(): Boolean {
        return routerListener.checkCameraPermission()
    }

    override fun checkMicPermission(): Boolean {
        return routerListener.checkMicPermission()
    }

    override fun getLiveRoom() : LiveRoom{

        return routerListener.liveRoom
    }

    override fun switchCamera() {
        getLiveRoom().recorder.switchCamera()
    }


    /**
     * A null router is ignored and leaves routerListener unset, while a router that is not a
     * LiveRoomRouterListener fails the cast with ClassCastException.
     */
    override fun setRouter(liveRoomRouterListener: BaseRouter?) {
        if (liveRoomRouterListener != null) {
            routerListener = liveRoomRouterListener as LiveRoomRouterListener
        }
    }

    override fun unSubscribe() {

        RxUtils.unSubscribe(disposableOfVideoSizeChange)
        RxUtils.unSubscribe(disposableOfUserCountChange)
    }

    override fun subscribe() {

        // 监听播放器的第一帧渲染的回调
        disposableOfVideoSizeChange = routerListener.liveRoom.player.observableOfFirstFrame.observeOn(AndroidSchedulers.mainThread()
        ).subscribe {
        }

        // 监听在线人数的变化回调
        disposableOfUserCountChange = routerListener.liveRoom.onlineUserVM.observableOfUserCountChange.observeOn(AndroidSchedulers.mainThread()
        ).subscribe {
            // This runs on the main thread because of observeOn, so the view can update its
            // widgets directly.
            view.notifyUserCountChange(it.userCount)
        }
    }

    override fun destroy() {

    }
}
