/*
 * Declares the view and presenter contracts for the study-room control screen: the presenter
 * handles exit, permission checks, room access and camera switching, and the view receives online
 * user counts.
 */
package com.baijiahulian.live.ui.study.control

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter
import com.valravia.android.zenberix_basesdk.mvp.BaseView
import com.zenberix.livecore.context.LiveRoom

interface ControlContract {

    interface View : BaseView<BasePresenter> {
        fun notifyUserCountChange(count: Int)
    }

    interface Presenter : BasePresenter {
        fun showExit()
        fun checkCameraPermission() : Boolean
        fun checkMicPermission() : Boolean
        fun getLiveRoom(): LiveRoom
        fun switchCamera()
    }

}
