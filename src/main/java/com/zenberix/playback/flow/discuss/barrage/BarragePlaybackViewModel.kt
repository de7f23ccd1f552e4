/*
 * Forwards each single chat message from a playback ChatVM to a listener set by the barrage view,
 * and reads the viewer's user number from a PlayerStatusGetter. The listener can be set before or
 * after initDisposables, because the subscription reads the listener field each time a message
 * arrives. unSubscribe disposes every held subscription.
 */
package com.zenberix.playback.flow.discuss.barrage

import androidx.lifecycle.ViewModel

import com.valravia.android.zenberix.common.discuss.barrage.IBarrageViewModel
import com.valravia.android.zenberix_basesdk.util.RxUtils
import com.zenberix.pbvm.chat.ChatVM
import com.zenberix.pbvm.models.IPBMsgModel
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import com.zenberix.playback.ui.listener.PlayerStatusGetter

import io.reactivex.disposables.Disposable

class BarragePlaybackViewModel : ViewModel(), IBarrageViewModel {

    private var mReceiveMessage: ((Any?) -> Unit)? = null
    private val disposables: MutableList<Disposable> = mutableListOf()
    private var mPlayerStatusGetter: PlayerStatusGetter? = null

    /**
     * Values other than ChatVM are ignored. Existing subscriptions are disposed first, so calling
     * this again leaves one active subscription rather than two.
     */
    override fun initDisposables(vm: Any?) {

        if (vm is ChatVM) {
            if (disposables.isNotEmpty()) {
                unSubscribe()
            }
            disposables.add(vm.observableOfNotifyDataChange
                    .subscribeWith(object : LPErrorPrintSubscriber<IPBMsgModel>() {
                        override fun call(model: IPBMsgModel?) {
                            mReceiveMessage?.invoke(model)
                        }
                    }))
        }
    }

    override fun unSubscribe() {
        disposables.forEach {
            RxUtils.unSubscribe(it)
        }
        disposables.clear()
    }

    override fun setOnReceiveMessage(listener: ((Any?) -> Unit)?) {
        mReceiveMessage = listener
    }

    fun setPlayerStatusGetter(statusGetter: PlayerStatusGetter?) {
        this.mPlayerStatusGetter = statusGetter
    }

    /**
     * Empty when no status getter was set or it has no custom info.
     */
    override fun getCurrentUserNumber(): String = mPlayerStatusGetter?.getCustomInfo()?.userNumber ?: ""

}
